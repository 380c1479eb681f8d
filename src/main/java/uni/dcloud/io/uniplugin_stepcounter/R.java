package uni.dcloud.io.uniplugin_stepcounter;

/**
 * 自动生成，请勿编辑
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f0c0020;
        public static final int title_notification_bar = 0x7f0c0066;

        private string() {
        }
    }

    private R() {
    }

}
