/*
 * Holds the user-visible labels, menu names and messages as public static fields that are not
 * final, so code can assign other text to any of them at run time.
 */
package ach;

/**
 * Texts of the ach and app components.
 */
public class UiText
{
    public static String okLabel            = "OK";
    public static String cancelLabel        = "Cancel";
    public static String yesLabel           = "Yes";
    public static String noLabel            = "No";
    public static String applyLabel         = "Apply";
    public static String addLabel           = "Add";
    public static String deleteLabel        = "Delete";
    public static String browseLabel        = "Browse";
    public static String saveLabel          = "Save";
    public static String openFileLabel      = "Open file";
    public static String fileMenu           = "File";
    public static String editMenu           = "Edit";
    public static String urlLabel           = "URL";
    public static String imageLabel         = "Image";
    public static String textLabel          = "Text";
    public static String dateLabel          = "Date";
    public static String timeLabel          = "Time";
    public static String stampLabel         = "Stamp";
    public static String propertiesLabel    = "Properties";
    public static String colorLabel         = "Color";
    /**
     * colorItemLabel and fontItemLabel are fields of their own beside colorLabel and fontLabel
     * even though they hold the same text, so each can be changed alone.
     */
    public static String colorItemLabel     = "Color";
    public static String fillLabel          = "Fill";
    public static String lineLabel          = "Line";
    public static String fontLabel          = "Font";
    public static String fontItemLabel      = "Font";
    public static String xorModeLabel       = "XOR mode";

    public static String loadingFromNetwork = "Loading from the network...";
    public static String interruptedLabel   = "interrupted";
    public static String trialExpiredMessage = "The trial period has expired.";

    /**
     * Labels for the JVM information and registration fields.
     */
    public static String yourJvmLabel       = "Your JVM";
    public static String jvmVendorLabel     = "Vendor";
    public static String registerLabel      = "Register";
    public static String serialNumberLabel  = "Serial number";
    public static String licenseeLabel      = "Licensee";
    public static String organisationLabel  = "Organisation";
    public static String invalidLabel       = "invalid";
    /**
     * invalidLabel and mustNotBeEmptyMessage are lower-case fragments that name no field of their
     * own.
     */
    public static String mustNotBeEmptyMessage = "must not be empty";

    public static String testInfoTitle      = "Test version";
    public static String licenseInfoTitle   = "Tiffy - license information";
    /**
     * These notices end in CR LF, so several can be concatenated into one multi-line text without
     * added separators; separatorLine has no line end of its own.
     */
    public static String thankYouNotice     = "Thank you for trying Tiffy.\r\n";
    public static String unregisteredNotice = "This copy is not registered.\r\n";
    public static String licensingInfo      = "To register, press Register and enter your serial number and name.\r\n";
    public static String separatorLine      = "----------------------------------------";
    public static String creditsText        = "Tiffy - TIFF viewer";
}
