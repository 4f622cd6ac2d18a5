package jp.eldeza.apli.fastestbuzzerbutton;

public final class R {
    private R() { }

    public static final class color {
        public static int black = 0x7f050021;
        public static int white = 0x7f050301;

        private color() { }
    }

    public static final class drawable {
        public static int btn1 = 0x7f07007a;
        public static int btn2 = 0x7f07007b;
        public static int btn3 = 0x7f07007c;
        public static int btn4 = 0x7f07007d;
        public static int btn5 = 0x7f07007e;
        public static int btn6 = 0x7f07007f;
        public static int dsp1 = 0x7f07008d;
        public static int dsp2 = 0x7f07008e;
        public static int dsp3 = 0x7f07008f;
        public static int dsp4 = 0x7f070090;
        public static int dsp5 = 0x7f070091;
        public static int dsp6 = 0x7f070092;
        public static int ic_launcher_background = 0x7f070097;
        public static int ic_launcher_foreground = 0x7f070098;
        public static int yazirushi = 0x7f0700eb;

        private drawable() { }
    }

    public static final class id {
        public static int webview = 0x7f0801e5;

        private id() { }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int content_main = 0x7f0b001d;
        public static int main = 0x7f0b0033;

        private layout() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() { }
    }

    public static final class raw {
        public static int snd = 0x7f0f0000;

        private raw() { }
    }

    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() { }
    }

    public static final class style {
        public static int Base_Theme_FastestBuzzerButton = 0x7f110059;
        public static int Theme_FastestBuzzerButton = 0x7f110228;

        private style() { }
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;

        private xml() { }
    }
}
