package com.artifex.mupdfdemo;

public final class R {
    public static final class animator {
        public static final int info = 2131099648;
    }

    public static final class color {
        public static final int busy_indicator = 2131755031;
        public static final int button_normal = 2131755034;
        public static final int button_pressed = 2131755035;
        public static final int canvas = 2131755037;
        public static final int page_indicator = 2131755096;
        public static final int seek_progress = 2131755112;
        public static final int seek_thumb = 2131755113;
        public static final int text_border_focused = 2131755118;
        public static final int text_border_normal = 2131755119;
        public static final int text_border_pressed = 2131755120;
        public static final int text_normal = 2131755121;
        public static final int text_pressed = 2131755122;
        public static final int toolbar = 2131755125;
    }

    public static final class drawable {
        public static final int busy = 2130837607;
        public static final int button = 2130837608;
        public static final int darkdenim3 = 2130837639;
        public static final int ic_annot = 2130837692;
        public static final int ic_annotation = 2130837693;
        public static final int ic_arrow_left = 2130837694;
        public static final int ic_arrow_right = 2130837695;
        public static final int ic_arrow_up = 2130837696;
        public static final int ic_cancel = 2130837697;
        public static final int ic_check = 2130837698;
        public static final int ic_clipboard = 2130837699;
        public static final int ic_dir = 2130837700;
        public static final int ic_doc = 2130837701;
        public static final int ic_highlight = 2130837703;
        public static final int ic_link = 2130837704;
        public static final int ic_list = 2130837705;
        public static final int ic_magnifying_glass = 2130837707;
        public static final int ic_more = 2130837708;
        public static final int ic_pen = 2130837709;
        public static final int ic_print = 2130837710;
        public static final int ic_reflow = 2130837711;
        public static final int ic_select = 2130837714;
        public static final int ic_share = 2130837715;
        public static final int ic_strike = 2130837716;
        public static final int ic_trash = 2130837717;
        public static final int ic_underline = 2130837718;
        public static final int ic_updir = 2130837719;
        public static final int icon = 2130837720;
        public static final int page_num = 2130837755;
        public static final int search = 2130837768;
        public static final int seek_progress = 2130837769;
        public static final int seek_thumb = 2130837770;
        public static final int tiled_background = 2130837786;
    }

    public static final class id {
        public static final int acceptButton = 2131820778;
        public static final int annotType = 2131820777;
        public static final int cancelAcceptButton = 2131820776;
        public static final int cancelAnnotButton = 2131820761;
        public static final int cancelDeleteButton = 2131820767;
        public static final int cancelMoreButton = 2131820771;
        public static final int cancelSearch = 2131820756;
        public static final int copyTextButton = 2131820773;
        public static final int deleteButton = 2131820769;
        public static final int deleteLabel = 2131820768;
        public static final int docNameText = 2131820749;
        public static final int editAnnotButton = 2131820774;
        public static final int highlightButton = 2131820762;
        public static final int icon = 2131820630;
        public static final int info = 2131820782;
        public static final int inkButton = 2131820765;
        public static final int linkButton = 2131820750;
        public static final int lowerButtons = 2131820779;
        public static final int moreButton = 2131820754;
        public static final int name = 2131820904;
        public static final int outlineButton = 2131820752;
        public static final int page = 2131820609;
        public static final int pageNumber = 2131820781;
        public static final int pageSlider = 2131820780;
        public static final int printButton = 2131820772;
        public static final int reflowButton = 2131820751;
        public static final int searchBack = 2131820758;
        public static final int searchButton = 2131820753;
        public static final int searchForward = 2131820759;
        public static final int searchText = 2131820757;
        public static final int strikeOutButton = 2131820764;
        public static final int switcher = 2131820747;
        public static final int title = 2131820631;
        public static final int topBar0Main = 2131820748;
        public static final int topBar1Search = 2131820755;
        public static final int topBar2Annot = 2131820760;
        public static final int topBar3Delete = 2131820766;
        public static final int topBar4More = 2131820770;
        public static final int topBar5Accept = 2131820775;
        public static final int underlineButton = 2131820763;
        public static final int webview = 2131820872;
    }

    public static final class layout {
        public static final int buttons = 2130968604;
        public static final int main = 2130968633;
        public static final int outline_entry = 2130968648;
        public static final int picker_entry = 2130968649;
        public static final int print_dialog = 2130968650;
        public static final int textentry = 2130968657;
    }

    public static final class string {
        public static final int OkKey = 2131296408;
        public static final int accept = 2131296294;
        public static final int app_name = 2131296295;
        public static final int cancel = 2131296296;
        public static final int cannot_open_buffer = 2131296297;
        public static final int cannot_open_document = 2131296298;
        public static final int cannot_open_document_Reason = 2131296299;
        public static final int cannot_open_file_Path = 2131296300;
        public static final int choose_value = 2131296301;
        public static final int copied_to_clipboard = 2131296302;
        public static final int copy = 2131296303;
        public static final int copy_text = 2131296304;
        public static final int copy_text_to_the_clipboard = 2131296305;
        public static final int delete = 2131296306;
        public static final int dismiss = 2131296344;
        public static final int document_has_changes_save_them_ = 2131296345;
        public static final int draw_annotation = 2131296346;
        public static final int edit_annotations = 2131296347;
        public static final int enter_password = 2131296348;
        public static final int entering_reflow_mode = 2131296349;
        public static final int fill_out_text_field = 2131296350;
        public static final int format_currently_not_supported = 2131296351;
        public static final int helpPutSign = 2131296404;
        public static final int highlight = 2131296352;
        public static final int ink = 2131296353;
        public static final int leaving_reflow_mode = 2131296354;
        public static final int more = 2131296355;
        public static final int no = 2131296356;
        public static final int noSignOnPdf = 2131296405;
        public static final int noSignOnPdfTitle = 2131296406;
        public static final int no_further_occurrences_found = 2131296357;
        public static final int no_media_hint = 2131296358;
        public static final int no_media_warning = 2131296359;
        public static final int no_text_selected = 2131296360;
        public static final int not_supported = 2131296361;
        public static final int nothing_to_save = 2131296362;
        public static final int okay = 2131296363;
        public static final int open_failed = 2131296407;
        public static final int outline_title = 2131296364;
        public static final int parent_directory = 2131296365;
        public static final int picker_title_App_Ver_Dir = 2131296366;
        public static final int print = 2131296367;
        public static final int print_failed = 2131296368;
        public static final int save = 2131296369;
        public static final int search = 2131296370;
        public static final int search_backwards = 2131296371;
        public static final int search_document = 2131296372;
        public static final int search_forwards = 2131296373;
        public static final int searching_ = 2131296374;
        public static final int select = 2131296375;
        public static final int select_text = 2131296376;
        public static final int strike_out = 2131296377;
        public static final int text_not_found = 2131296378;
        public static final int toggle_links = 2131296379;
        public static final int toggle_reflow_mode = 2131296516;
        public static final int underline = 2131296398;
        public static final int version = 2131296524;
        public static final int yes = 2131296399;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558543;
    }
}
