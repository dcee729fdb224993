package androidx.browser;

public final class R {

    public static final class color {
    }

    public static final class dimen {
        public static final int a = 2131165951;
        public static final int b = 2131165952;
    }

    public static final class id {
        public static final int a = 2131361973;
        public static final int b = 2131361974;
    }

    public static final class layout {
        public static final int a = 2131558486;
    }

    public static final class string {
        public static final int a = 2131951944;
    }

    public static final class xml {
    }
}
