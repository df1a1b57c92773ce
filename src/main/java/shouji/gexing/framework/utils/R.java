package shouji.gexing.framework.utils;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int main_translatey0to100=0x7f04000b;
        public static final int main_translateyf100to0=0x7f04000e;
    }
    public static final class dimen {
        public static final int dialog_height=0x7f070008;
        public static final int dialog_width=0x7f070007;
    }
    public static final class drawable {
        public static final int face001=0x7f020077;
        public static final int face002=0x7f020078;
        public static final int face003=0x7f020079;
        public static final int face004=0x7f02007a;
        public static final int face005=0x7f02007b;
        public static final int face006=0x7f02007c;
        public static final int face007=0x7f02007d;
        public static final int face008=0x7f02007e;
        public static final int face009=0x7f02007f;
        public static final int face010=0x7f020080;
        public static final int face011=0x7f020081;
        public static final int face012=0x7f020082;
        public static final int face013=0x7f020083;
        public static final int face014=0x7f020084;
        public static final int face015=0x7f020085;
        public static final int face016=0x7f020086;
        public static final int face017=0x7f020087;
        public static final int face018=0x7f020088;
        public static final int face019=0x7f020089;
        public static final int face020=0x7f02008a;
        public static final int face021=0x7f02008b;
        public static final int face022=0x7f02008c;
        public static final int face023=0x7f02008d;
        public static final int face024=0x7f02008e;
        public static final int face025=0x7f02008f;
        public static final int face026=0x7f020090;
        public static final int face027=0x7f020091;
        public static final int face028=0x7f020092;
        public static final int face029=0x7f020093;
        public static final int face030=0x7f020094;
        public static final int face031=0x7f020095;
        public static final int face032=0x7f020096;
        public static final int face033=0x7f020097;
        public static final int face034=0x7f020098;
        public static final int face035=0x7f020099;
        public static final int face036=0x7f02009a;
        public static final int face037=0x7f02009b;
        public static final int face038=0x7f02009c;
        public static final int face039=0x7f02009d;
        public static final int face040=0x7f02009e;
        public static final int face041=0x7f02009f;
        public static final int face042=0x7f0200a0;
        public static final int face043=0x7f0200a1;
        public static final int face044=0x7f0200a2;
        public static final int face045=0x7f0200a3;
        public static final int face046=0x7f0200a4;
        public static final int face047=0x7f0200a5;
        public static final int face048=0x7f0200a6;
        public static final int face049=0x7f0200a7;
        public static final int face050=0x7f0200a8;
        public static final int face051=0x7f0200a9;
        public static final int face052=0x7f0200aa;
        public static final int face053=0x7f0200ab;
        public static final int face054=0x7f0200ac;
        public static final int face055=0x7f0200ad;
        public static final int face056=0x7f0200ae;
        public static final int face057=0x7f0200af;
        public static final int face058=0x7f0200b0;
        public static final int face059=0x7f0200b1;
        public static final int face060=0x7f0200b2;
        public static final int face061=0x7f0200b3;
        public static final int face062=0x7f0200b4;
        public static final int face063=0x7f0200b5;
        public static final int face064=0x7f0200b6;
        public static final int face065=0x7f0200b7;
        public static final int face066=0x7f0200b8;
        public static final int face067=0x7f0200b9;
        public static final int face068=0x7f0200ba;
        public static final int face069=0x7f0200bb;
        public static final int face070=0x7f0200bc;
        public static final int face071=0x7f0200bd;
        public static final int face072=0x7f0200be;
        public static final int face073=0x7f0200bf;
        public static final int face074=0x7f0200c0;
        public static final int face075=0x7f0200c1;
        public static final int face076=0x7f0200c2;
        public static final int face077=0x7f0200c3;
        public static final int face078=0x7f0200c4;
        public static final int face079=0x7f0200c5;
        public static final int face080=0x7f0200c6;
        public static final int face081=0x7f0200c7;
        public static final int face088=0x7f0200c8;
        public static final int free_delete_bt=0x7f0200cd;
        public static final int ic_launcher=0x7f0200e4;
        public static final int tutu_dialog_bg=0x7f020190;
    }
    public static final class id {
        public static final int install_delete=0x7f0600ce;
    }
    public static final class layout {
        public static final int dialog_install=0x7f03002a;
    }
    public static final class string {
        public static final int a_moment_ago=0x7f08000a;
        public static final int app_name=0x7f080006;
        public static final int days_ago=0x7f08000d;
        public static final int duration=0x7f080009;
        public static final int hours_before=0x7f08000c;
        public static final int minutes_ago=0x7f08000b;
        public static final int taday=0x7f08000e;
        public static final int yesterday=0x7f08000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int PopMenuAnimation=0x7f090003;
        public static final int bottom_dialog=0x7f090002;
    }
}
