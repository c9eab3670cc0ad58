package de.selvitia.apewatch;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appimage=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int menubackgroudcolor=0x7f020002;
        public static final int widgetbackground=0x7f020003;
        public static final int widgeticonsad=0x7f020004;
        public static final int widgeticonsmiling=0x7f020005;
    }
    public static final class id {
        public static final int AppDetailName=0x7f070009;
        public static final int appAnzahlZahlTextView=0x7f070014;
        public static final int appDetailAppImage=0x7f070008;
        public static final int appDetailListView=0x7f07000e;
        public static final int appDetailPacketnameTextView=0x7f07000b;
        public static final int appDetailTitelLinearLayout=0x7f070007;
        public static final int appDetailVersionLinearLayout=0x7f07000a;
        public static final int appDetailVersionTextView=0x7f07000c;
        public static final int appDetailsDeinstallationsButton=0x7f07000d;
        public static final int appListeLinearLayout=0x7f070012;
        public static final int appListeTextView=0x7f070013;
        public static final int appVerdaechtigAnzahlTextView=0x7f070011;
        public static final int childappimage=0x7f070017;
        public static final int childapplabel=0x7f070018;
        public static final int childapppacket=0x7f070019;
        public static final int detaillistpermissionbeschreibung=0x7f070001;
        public static final int detaillistpermissionlabel=0x7f070000;
        public static final int groupappimage=0x7f070004;
        public static final int groupapplabel=0x7f070005;
        public static final int groupapppacket=0x7f070006;
        public static final int permissionListeLinearLayout=0x7f070015;
        public static final int permissionbeschreibung=0x7f070003;
        public static final int permissionlabel=0x7f070002;
        public static final int permissionsListeTextView=0x7f070016;
        public static final int permissionsVerdaechtigWidgetIcon=0x7f07001f;
        public static final int ruledescription=0x7f07001b;
        public static final int rulegroupapplabel=0x7f07001c;
        public static final int rulegroupapppacket=0x7f07001d;
        public static final int rulelabel=0x7f07001a;
        public static final int rulelistmenuitem1=0x7f070022;
        public static final int rulelistmenuitem2=0x7f070023;
        public static final int rulelistmenuitem3=0x7f070024;
        public static final int verdaechtigeListeLinearLayout=0x7f07000f;
        public static final int verdaechtigeListeTextView=0x7f070010;
        public static final int widgetAppsAnzahlTextView=0x7f070021;
        public static final int widgetAppsVerdaechtigTextView=0x7f070020;
        public static final int widgetLayout=0x7f07001e;
    }
    public static final class layout {
        public static final int app_detail_permission_list_row=0x7f030000;
        public static final int app_list_child_row=0x7f030001;
        public static final int app_list_group_row=0x7f030002;
        public static final int appdetailactivity=0x7f030003;
        public static final int applistactivity=0x7f030004;
        public static final int main=0x7f030005;
        public static final int permission_list_child_row=0x7f030006;
        public static final int permission_list_group_row=0x7f030007;
        public static final int permissionlistactivity=0x7f030008;
        public static final int rule_list_child_row=0x7f030009;
        public static final int rule_list_group_row=0x7f03000a;
        public static final int rulelistactivity=0x7f03000b;
        public static final int widget=0x7f03000c;
    }
    public static final class menu {
        public static final int rule_list_longpress_menu=0x7f060000;
    }
    public static final class string {
        public static final int _app_deinstallieren_=0x7f050011;
        public static final int alle_apps_titel=0x7f050034;
        public static final int alle_permissions_titel=0x7f050035;
        public static final int anzahl_installierter_apps=0x7f050004;
        public static final int anzahl_verdaechtiger_apps=0x7f050005;
        public static final int app_name=0x7f050000;
        public static final int app_requested_a_non_existent_permission=0x7f050030;
        public static final int app_short_name=0x7f050006;
        public static final int appdetail_titel=0x7f050036;
        public static final int apps_=0x7f05000f;
        public static final int kein_name_angegeben=0x7f05000d;
        public static final int keine_beschreibung_angegeben=0x7f05000e;
        public static final int keine_permissions_benoetigt=0x7f05000c;
        public static final int keine_verdaechtigen_apps=0x7f050012;
        public static final int liste_aller_apps=0x7f050002;
        public static final int liste_aller_permissions=0x7f050001;
        public static final int liste_leer=0x7f050007;
        public static final int liste_verdaechtiger_apps=0x7f050003;
        public static final int liste_wird_erstellt_=0x7f050008;
        public static final int loading_data=0x7f050032;
        public static final int name_=0x7f05000b;
        public static final int nichtexistierende_permission=0x7f050031;
        public static final int paketname_=0x7f05000a;
        public static final int rule_description_01=0x7f050014;
        public static final int rule_description_02=0x7f050016;
        public static final int rule_description_03=0x7f050018;
        public static final int rule_description_04=0x7f05001a;
        public static final int rule_description_05=0x7f05001c;
        public static final int rule_description_06=0x7f05001e;
        public static final int rule_description_07=0x7f050020;
        public static final int rule_description_08=0x7f050022;
        public static final int rule_description_09=0x7f050024;
        public static final int rule_description_10=0x7f050026;
        public static final int rule_description_11=0x7f050028;
        public static final int rule_description_12=0x7f05002a;
        public static final int rule_description_13=0x7f05002c;
        public static final int rule_label_01=0x7f050013;
        public static final int rule_label_02=0x7f050015;
        public static final int rule_label_03=0x7f050017;
        public static final int rule_label_04=0x7f050019;
        public static final int rule_label_05=0x7f05001b;
        public static final int rule_label_06=0x7f05001d;
        public static final int rule_label_07=0x7f05001f;
        public static final int rule_label_08=0x7f050021;
        public static final int rule_label_09=0x7f050023;
        public static final int rule_label_10=0x7f050025;
        public static final int rule_label_11=0x7f050027;
        public static final int rule_label_12=0x7f050029;
        public static final int rule_label_13=0x7f05002b;
        public static final int rulelistmenu_cancel=0x7f05002f;
        public static final int rulelistmenu_detail=0x7f05002d;
        public static final int rulelistmenu_trust=0x7f05002e;
        public static final int verdaechtig_=0x7f050010;
        public static final int verdaechtigeliste_titel=0x7f050033;
        public static final int version_=0x7f050009;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
    }
}
