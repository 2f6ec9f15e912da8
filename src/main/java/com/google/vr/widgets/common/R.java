package com.google.vr.widgets.common;

public final class R {

    public static final class drawable {
        public static final int quantum_ic_cardboard_white_24 = 2131165313;
        public static final int quantum_ic_close_white_24 = 2131165314;
        public static final int quantum_ic_fullscreen_white_24 = 2131165315;
        public static final int quantum_ic_info_white_24 = 2131165316;
    }

    public static final class dimen {
        public static final int button_padding = 2131099724;
    }

    public static final class id {
        public static final int control_layout = 2131230765;
        public static final int fullscreen_back_button = 2131230799;
        public static final int fullscreen_button = 2131230800;
        public static final int info_button = 2131230809;
        public static final int vr_mode_button = 2131230944;
        public static final int vrwidget_inner_view = 2131230945;
    }

    public static final class layout {
        public static final int ui_view_embed = 2131361872;
    }

    public static final class style {
        public static final int ControlButton = 2131689635;
    }
}
