/*
 * Describes a generation warning through an AlertType constant that carries a fixed numeric code
 * and message. An alert is built either from the type directly or from the code as text, as
 * reloadHistory does, and subclasses add values to the message.
 */
package scriptor.generic.generation;

public class Alert
{
	public enum AlertType
	{
		notRegeneratedTags(0, "These tags have not been re-generated."),
		deletedTags(1, "These tags have been manually deleted by the user in the original file."),
		unusedTags(2, "These tags have been generated but are not used in current file."),
		lostTags(3, "Some tags have been lost during the last generation."),
		manualCodeFoundInGeneratedPortion(4, "Some user code has been found in generated portion."),
		fileGeneratedSeveralTimes(5, "This file has been generated several times."),
		fileEncodingChanged(6, "The encoding of this file has changed.");

		/**
		 * Numeric code written to and read from the history file, so each code must stay unique
		 * and stable.
		 */
		private int code;

		private String message;

		/**
		 * Getter for property code.
		 */
		public int getCode()
		{
			return code;
		}

		/**
		 * Getter for property message.
		 */
		public String getMessage()
		{
			return message;
		}

		AlertType(int code, String message)
		{
			this.code = code;
			this.message = message;
		}

	};

	/**
	 * Shared ready-made alerts for the value-less types.
	 */
	public static Alert NOT_REGENERATED_TAGS = new Alert(AlertType.notRegeneratedTags);

	public static Alert DELETED_TAGS = new Alert(AlertType.deletedTags);

	public static Alert UNUSED_TAGS = new Alert(AlertType.unusedTags);

	public static Alert MANUAL_CODE_FOUND_IN_GENERATED_PORTION = new Alert(AlertType.manualCodeFoundInGeneratedPortion);

	private AlertType type;

	/**
	 * Getter for property type.
	 */
	public AlertType getType()
	{
		return type;
	}

	public Alert(AlertType type)
	{
		this.type = type;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for non-numeric text; when no type has the
	 * code, type stays null.
	 */
	public Alert(String code)
	{
		int iCode = Integer.valueOf(code);
		for (AlertType type : AlertType.values())
		{
			if (type.getCode() == iCode)
			{
				this.type = type;
			}
		}
	}

	/**
	 * Getter for property message.
	 */
	public String getMessage()
	{
		return getType().getMessage();
	}

	/**
	 * Getter for property code.
	 */
	public int getCode()
	{
		return getType().getCode();
	}

	/**
	 * Checker for property alertType.
	 */
	public boolean isAlertOfType(AlertType alertType)
	{
		return getType().equals(alertType);
	}

	public Alert copy()
	{
		return new Alert(type);
	}

}
