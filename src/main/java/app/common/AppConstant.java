package app.common;

/** Where the keyboard-enable prompt sent the user: to the system's keyboard settings or picker. */
public class AppConstant {
    public static boolean isGoToSettingForEnableKeyboard;
    public static boolean isManageSubActivity;
}
