package com.melsalia.slidepageindicator;

public final class R {
    public static final class attr {
        public static final int indicator_spacing = 2130772188;
        public static final int indicator_type = 2130772189;
    }
    public static final class drawable {
        public static final int circle_indicator_solid = 2130837598;
        public static final int circle_indicator_stroke = 2130837599;
    }
    public static final class string {
        public static final int app_name = 2131165263;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator = { 2130772188, 2130772189 };
        public static final int CirclePageIndicator_indicator_spacing = 0;
        public static final int CirclePageIndicator_indicator_type = 1;
    }
    public static final class id {
        public static final int circle = 2131623987;
        public static final int fraction = 2131623988;
    }
}
