package com.mia.core.console;

/**
 * A message console of the engine: it shows what jobs report and passes back requests of the
 * user, such as an abort.
 */
public interface Console {

    /**
     * What {@link #read()} returns when the user asks to abort the running job.
     */
    int ABORT_REQUEST = 1;

    /**
     * A console that drops everything and never reports a request.
     */
    Console NULL_CONSOLE = new Console() {

        public int read() {
            return 0;
        }

        public void submitRequest(String message) {
        }

        public void submitRequest(String requestKind, String message) {
        }

        public void write(String text) {
        }
    };

    /**
     * Returns the pending request of the user without waiting: {@link #ABORT_REQUEST}, or 0 when
     * there is none.
     */
    int read();

    /**
     * Shows a message as a line: a line end is added unless the message ends with one.
     */
    void submitRequest(String message);

    /**
     * Shows a message as {@link #submitRequest(String)} does, in the way the kind asks for
     * ("Message.Without.Focus": without taking the focus).
     */
    void submitRequest(String requestKind, String message);

    /**
     * Writes text as it is, line ends included.
     */
    void write(String text);
}
