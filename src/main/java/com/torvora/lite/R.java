package com.torvora.lite;

/**
 * Contains all the resources used in this code
 *
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int g1=0x7f020000;
        public static final int g2=0x7f020001;
        public static final int g3=0x7f020002;
        public static final int g4=0x7f020003;
        public static final int g5=0x7f020004;
        public static final int ic_launcher=0x7f020005;
    }
    public static final class id {
        public static final int kp1hPredict=0x7f060001;
        public static final int kp4hPredict=0x7f060002;
        public static final int kpText=0x7f060000;
        public static final int kpTime=0x7f060003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int kp_default=0x7f040001;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
        public static final int CurrentState=0x7f050001;
    }
}
