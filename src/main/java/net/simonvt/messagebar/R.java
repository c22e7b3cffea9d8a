package net.simonvt.messagebar;

public final class R {
    public static final class attr {
        public static final int messageBarButtonStyle = 0x7f010010;
        public static final int messageBarContainerStyle = 0x7f01000e;
        public static final int messageBarTextStyle = 0x7f01000f;
    }
    public static final class drawable {
        public static final int mb__item_background_holo_dark = 0x7f020089;
        public static final int mb__list_focused_holo = 0x7f02008a;
        public static final int mb__list_longpressed_holo = 0x7f02008b;
        public static final int mb__list_pressed_holo_dark = 0x7f02008c;
        public static final int mb__list_selector_background_transition_holo_dark = 0x7f02008d;
        public static final int mb__list_selector_disabled_holo_dark = 0x7f02008e;
        public static final int mb__messagebar_background = 0x7f02008f;
        public static final int mb__messagebar_divider = 0x7f020090;
    }
    public static final class id {
        public static final int mbButton = 0x7f060002;
        public static final int mbContainer = 0x7f060000;
        public static final int mbMessage = 0x7f060001;
    }
    public static final class layout {
        public static final int mb__messagebar = 0x7f03001f;
    }
    public static final class style {
        public static final int MessageBar = 0x7f070000;
        public static final int MessageBar_Button = 0x7f070003;
        public static final int MessageBar_Container = 0x7f070001;
        public static final int MessageBar_Message = 0x7f070002;
    }
}
