/*
 * Callbacks that tell a package build whether to go on after an error and whether script or
 * package building has been stopped. The default handler never continues after an error, always
 * reports package building as aborted and never reports script building as canceled.
 */
package scriptor.generic.packages;

public interface PackageBuilderErrorHandler {
    boolean continueOnError(String target, Exception error);
    boolean isScriptBuildingCanceled();
    boolean isPackageBuildingAborted();

    public static final PackageBuilderErrorHandler DEFAULT_HANDLER = new PackageBuilderErrorHandler() {
        @Override
        public boolean continueOnError(String metaType, Exception error) {
            return false;
        }

        @Override
        public boolean isPackageBuildingAborted() {
            return true;
        }

        @Override
        public boolean isScriptBuildingCanceled() {
            return false;
        }
        
    };
}
