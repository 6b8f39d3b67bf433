package com.velteza.C2GCore;

public final class R {
    public static final class anim {
        public static final int fade_out=0x7f040000;
    }
    public static final class array {
        public static final int engine_size=0x7f090005;
        public static final int future_plans=0x7f090007;
        public static final int photo_files=0x7f090008;
        public static final int price_label=0x7f090002;
        public static final int price_value=0x7f090003;
        public static final int service_type=0x7f090004;
        public static final int status_label=0x7f090000;
        public static final int status_value=0x7f090001;
        public static final int trans=0x7f090006;
    }
    public static final class attr {
         public static final int cameraBearing=0x7f010001;
         public static final int cameraTargetLat=0x7f010002;
         public static final int cameraTargetLng=0x7f010003;
         public static final int cameraTilt=0x7f010004;
         public static final int cameraZoom=0x7f010005;
         public static final int mapType=0x7f010000;
         public static final int uiCompass=0x7f010006;
         public static final int uiRotateGestures=0x7f010007;
         public static final int uiScrollGestures=0x7f010008;
         public static final int uiTiltGestures=0x7f010009;
         public static final int uiZoomControls=0x7f01000a;
         public static final int uiZoomGestures=0x7f01000b;
         public static final int useViewLifecycle=0x7f01000c;
         public static final int zOrderOnTop=0x7f01000d;
    }
    public static final class bool {
        /** Flag to include the Service tab */
        public static final int include_service_tab=0x7f070002;
        /** Flag to tell the app to use Android content */
        public static final int use_android_content=0x7f070000;
        /** Flag to tell the app to use MobiDrives's nav */
        public static final int use_mobidrives_nav=0x7f070001;
    }
    public static final class drawable {
        public static final int background=0x7f020001;
        public static final int back_meter=0x7f020000;
        public static final int btn_blue=0x7f020002;
        public static final int btn_call=0x7f020003;
        public static final int btn_compare=0x7f020004;
        public static final int btn_delete_car=0x7f020005;
        public static final int btn_email=0x7f020006;
        public static final int btn_green=0x7f020007;
        public static final int btn_help=0x7f020008;
        public static final int btn_meter_reminder=0x7f020009;
        /** Button for resetting parking meter. */
        public static final int btn_meter_reset=0x7f02000a;
        /** Button for setting new parking meter. */
        public static final int btn_meter_start=0x7f02000b;
        public static final int btn_meter_time=0x7f02000c;
        public static final int btn_orange=0x7f02000d;
        public static final int btn_parking_find=0x7f02000e;
        public static final int btn_parking_help=0x7f02000f;
        public static final int btn_parking_mark=0x7f020010;
        public static final int btn_save_listing=0x7f020011;
        public static final int btn_show_details=0x7f020012;
        public static final int btn_social=0x7f020013;
        public static final int cell_ur_car=0x7f020014;
        public static final int cuc_continue=0x7f020015;
        public static final int gray_bar=0x7f020016;
        public static final int ic_dialog_time=0x7f020017;
        /** Nav bar item background states. */
        public static final int ic_nav_ams_home=0x7f020018;
        public static final int ic_nav_ams_home_normal=0x7f020019;
        public static final int ic_nav_ams_home_pressed=0x7f02001a;
        public static final int ic_nav_ams_home_selected=0x7f02001b;
        public static final int ic_nav_ams_more=0x7f02001c;
        public static final int ic_nav_ams_more_normal=0x7f02001d;
        public static final int ic_nav_ams_more_pressed=0x7f02001e;
        public static final int ic_nav_ams_more_selected=0x7f02001f;
        public static final int ic_nav_ams_sales=0x7f020020;
        public static final int ic_nav_ams_sales_normal=0x7f020021;
        public static final int ic_nav_ams_sales_pressed=0x7f020022;
        public static final int ic_nav_ams_sales_selected=0x7f020023;
        public static final int ic_nav_ams_service=0x7f020024;
        public static final int ic_nav_ams_service_normal=0x7f020025;
        public static final int ic_nav_ams_service_pressed=0x7f020026;
        public static final int ic_nav_ams_service_selected=0x7f020027;
        public static final int ic_nav_ams_tools=0x7f020028;
        public static final int ic_nav_ams_tools_normal=0x7f020029;
        public static final int ic_nav_ams_tools_pressed=0x7f02002a;
        public static final int ic_nav_ams_tools_selected=0x7f02002b;
        /** Nav bar item background states. */
        public static final int ic_nav_mobi_home=0x7f02002c;
        public static final int ic_nav_mobi_home_normal=0x7f02002d;
        public static final int ic_nav_mobi_home_selected=0x7f02002e;
        public static final int ic_nav_mobi_more=0x7f02002f;
        public static final int ic_nav_mobi_more_normal=0x7f020030;
        public static final int ic_nav_mobi_more_selected=0x7f020031;
        public static final int ic_nav_mobi_sales=0x7f020032;
        public static final int ic_nav_mobi_sales_normal=0x7f020033;
        public static final int ic_nav_mobi_sales_selected=0x7f020034;
        public static final int ic_nav_mobi_service=0x7f020035;
        public static final int ic_nav_mobi_service_normal=0x7f020036;
        public static final int ic_nav_mobi_service_selected=0x7f020037;
        public static final int ic_nav_mobi_tools=0x7f020038;
        public static final int ic_nav_mobi_tools_normal=0x7f020039;
        public static final int ic_nav_mobi_tools_selected=0x7f02003a;
        public static final int ic_notification_meter=0x7f02003b;
        public static final int icon=0x7f02003c;
        public static final int large_left_chevron=0x7f02003d;
        public static final int large_right_chevron=0x7f02003e;
        public static final int left_chevron=0x7f02003f;
        public static final int loading_background=0x7f020040;
        public static final int nav_home=0x7f020041;
        public static final int nav_more=0x7f020042;
        public static final int nav_sales=0x7f020043;
        public static final int nav_service=0x7f020044;
        public static final int nav_tools=0x7f020045;
        public static final int parking_overlay=0x7f020046;
        public static final int right_chevron=0x7f020047;
        public static final int round_menu_btn=0x7f020048;
        public static final int share_bar=0x7f020049;
        public static final int sort_down=0x7f02004a;
        public static final int sort_up=0x7f02004b;
        public static final int splash=0x7f02004c;
        public static final int timepicker_down_btn=0x7f02004d;
        public static final int timepicker_down_disabled=0x7f02004e;
        public static final int timepicker_down_disabled_focused=0x7f02004f;
        public static final int timepicker_down_normal=0x7f020050;
        public static final int timepicker_down_pressed=0x7f020051;
        public static final int timepicker_down_selected=0x7f020052;
        public static final int timepicker_input=0x7f020053;
        public static final int timepicker_input_disabled=0x7f020054;
        public static final int timepicker_input_normal=0x7f020055;
        public static final int timepicker_input_pressed=0x7f020056;
        public static final int timepicker_input_selected=0x7f020057;
        public static final int timepicker_up_btn=0x7f020058;
        public static final int timepicker_up_disabled=0x7f020059;
        public static final int timepicker_up_disabled_focused=0x7f02005a;
        public static final int timepicker_up_normal=0x7f02005b;
        public static final int timepicker_up_pressed=0x7f02005c;
        public static final int timepicker_up_selected=0x7f02005d;
        public static final int white_gray_gradient=0x7f02005e;
    }
    public static final class id {
        public static final int CancelDialog=0x7f050056;
        public static final int ControlButtons=0x7f050053;
        public static final int DatePicker=0x7f050057;
        public static final int DateTimeDialog=0x7f050051;
        public static final int DateTimePicker=0x7f050052;
        public static final int DateTimePickerVS=0x7f05005b;
        public static final int ResetDateTime=0x7f050055;
        public static final int SetDateTime=0x7f050054;
        public static final int SwitchToDate=0x7f050059;
        public static final int SwitchToTime=0x7f05005a;
        public static final int TimePicker=0x7f050142;
        public static final int ViewSwitchButtons=0x7f050058;
        public static final int add_car_label=0x7f050131;
        public static final int app_version=0x7f050140;
        public static final int appt_addl=0x7f05012d;
        public static final int appt_addl_label=0x7f05012c;
        public static final int appt_date_label=0x7f050122;
        public static final int appt_desc=0x7f050005;
        public static final int appt_email=0x7f05011f;
        public static final int appt_email_label=0x7f05011e;
        public static final int appt_first=0x7f05011a;
        public static final int appt_form=0x7f050117;
        public static final int appt_last=0x7f05011b;
        public static final int appt_layout_name=0x7f050119;
        public static final int appt_make=0x7f050125;
        public static final int appt_make_label=0x7f050124;
        public static final int appt_model=0x7f050127;
        public static final int appt_model_label=0x7f050126;
        public static final int appt_name_label=0x7f050118;
        public static final int appt_phone=0x7f05011d;
        public static final int appt_phone_label=0x7f05011c;
        public static final int appt_service=0x7f050006;
        public static final int appt_service_label=0x7f050120;
        public static final int appt_title=0x7f050114;
        public static final int appt_vin=0x7f05012b;
        public static final int appt_vin_label=0x7f05012a;
        public static final int appt_year=0x7f050129;
        public static final int appt_year_label=0x7f050128;
        public static final int auto_check_compare=0x7f0500cc;
        public static final int auto_details=0x7f050091;
        public static final int auto_disclaimer=0x7f0500cd;
        public static final int auto_ext_color=0x7f05008c;
        public static final int auto_gallery=0x7f050090;
        public static final int auto_info=0x7f05008b;
        public static final int auto_mileage=0x7f05008d;
        public static final int auto_price=0x7f05008a;
        public static final int auto_thumbnail=0x7f0500cb;
        public static final int btn_add_car=0x7f050132;
        public static final int btn_calc=0x7f0500d7;
        public static final int btn_call_dealer=0x7f0500c0;
        public static final int btn_car1=0x7f050012;
        public static final int btn_car2=0x7f050022;
        public static final int btn_compare=0x7f0500ca;
        public static final int btn_delete_car=0x7f050137;
        public static final int btn_email_us=0x7f0500c1;
        public static final int btn_help=0x7f050130;
        public static final int btn_home=0x7f0500dc;
        public static final int btn_hours=0x7f05007d;
        public static final int btn_info_action=0x7f050100;
        public static final int btn_meter_reminder=0x7f05010b;
        public static final int btn_meter_start=0x7f05010c;
        public static final int btn_meter_time=0x7f05010a;
        public static final int btn_more=0x7f0500e0;
        public static final int btn_parking_find=0x7f050104;
        public static final int btn_parking_help=0x7f050105;
        public static final int btn_parking_mark=0x7f050103;
        public static final int btn_reset=0x7f050034;
        public static final int btn_result=0x7f050088;
        public static final int btn_sales=0x7f0500dd;
        public static final int btn_save_listing=0x7f0500be;
        public static final int btn_send=0x7f050035;
        public static final int btn_service=0x7f0500de;
        public static final int btn_share_listing=0x7f0500bf;
        public static final int btn_show_details=0x7f0500bd;
        public static final int btn_tools=0x7f0500df;
        public static final int btns=0x7f05005e;
        public static final int button_placeholder=0x7f05008e;
        public static final int buttons=0x7f050102;
        public static final int calc_down=0x7f0500d2;
        public static final int calc_down_label=0x7f0500d1;
        public static final int calc_interest=0x7f0500d6;
        public static final int calc_interest_label=0x7f0500d5;
        public static final int calc_months=0x7f0500d4;
        public static final int calc_months_label=0x7f0500d3;
        public static final int calc_price=0x7f0500d0;
        public static final int calc_price_label=0x7f0500cf;
        public static final int calc_result=0x7f0500d8;
        public static final int call_sales=0x7f050074;
        public static final int capture=0x7f05010f;
        public static final int car=0x7f050139;
        public static final int car1_body=0x7f050019;
        public static final int car1_cylinders=0x7f05001f;
        public static final int car1_doors=0x7f05001a;
        public static final int car1_engine=0x7f05001e;
        public static final int car1_exterior=0x7f05001c;
        public static final int car1_interior=0x7f05001d;
        public static final int car1_make=0x7f050013;
        public static final int car1_mileage=0x7f050017;
        public static final int car1_model=0x7f050014;
        public static final int car1_price=0x7f050016;
        public static final int car1_seats=0x7f050021;
        public static final int car1_trans=0x7f050020;
        public static final int car1_trim=0x7f05001b;
        public static final int car1_type=0x7f050018;
        public static final int car1_year=0x7f050015;
        public static final int car2_body=0x7f050029;
        public static final int car2_cylinders=0x7f05002f;
        public static final int car2_doors=0x7f05002a;
        public static final int car2_engine=0x7f05002e;
        public static final int car2_exterior=0x7f05002c;
        public static final int car2_interior=0x7f05002d;
        public static final int car2_make=0x7f050023;
        public static final int car2_mileage=0x7f050027;
        public static final int car2_model=0x7f050024;
        public static final int car2_price=0x7f050026;
        public static final int car2_seats=0x7f050031;
        public static final int car2_trans=0x7f050030;
        public static final int car2_trim=0x7f05002b;
        public static final int car2_type=0x7f050028;
        public static final int car2_year=0x7f050025;
        public static final int car_history_layout=0x7f050136;
        public static final int car_history_list=0x7f05013b;
        public static final int car_list_layout=0x7f05012f;
        public static final int cell_contact=0x7f050041;
        public static final int cell_future=0x7f05005d;
        public static final int cell_list=0x7f050008;
        public static final int cell_mechanical=0x7f0500e2;
        public static final int cell_photo_question=0x7f05010d;
        public static final int cell_photo_step=0x7f050110;
        public static final int cell_row=0x7f05000b;
        public static final int cell_year_mileage=0x7f050077;
        public static final int claim=0x7f05007a;
        public static final int claim_layout=0x7f050079;
        public static final int contact_btns=0x7f050033;
        /**  Contact form ids  */
        public static final int contact_form=0x7f050032;
        public static final int content=0x7f050061;
        public static final int continue_btn=0x7f05004a;
        public static final int cuc=0x7f05000d;
        public static final int customer=0x7f05013f;
        public static final int date=0x7f05013d;
        public static final int date_btn=0x7f050123;
        public static final int decrement=0x7f0500fd;
        public static final int desc=0x7f0500e4;
        public static final int desc_layout=0x7f0500e3;
        /**  Detail screen  */
        public static final int detail_body=0x7f050097;
        public static final int detail_body_label=0x7f050096;
        public static final int detail_buttons=0x7f0500bc;
        public static final int detail_car=0x7f050093;
        public static final int detail_cylinders=0x7f0500a3;
        public static final int detail_cylinders_label=0x7f0500a2;
        public static final int detail_dealer=0x7f0500af;
        public static final int detail_dealer_label=0x7f0500ae;
        public static final int detail_disclaimer=0x7f050092;
        public static final int detail_doors=0x7f050099;
        public static final int detail_doors_label=0x7f050098;
        public static final int detail_elec=0x7f0500b9;
        public static final int detail_elec_label=0x7f0500b8;
        public static final int detail_engine=0x7f0500a1;
        public static final int detail_engine_label=0x7f0500a0;
        public static final int detail_ext=0x7f05009d;
        public static final int detail_ext_features=0x7f0500b7;
        public static final int detail_ext_features_label=0x7f0500b6;
        public static final int detail_ext_label=0x7f05009c;
        public static final int detail_int=0x7f05009f;
        public static final int detail_int_features=0x7f0500b5;
        public static final int detail_int_features_label=0x7f0500b4;
        public static final int detail_int_label=0x7f05009e;
        public static final int detail_other=0x7f0500bb;
        public static final int detail_other_label=0x7f0500ba;
        public static final int detail_price=0x7f050095;
        public static final int detail_price_label=0x7f050094;
        public static final int detail_safety=0x7f0500b3;
        public static final int detail_safety_label=0x7f0500b2;
        public static final int detail_seats=0x7f0500a7;
        public static final int detail_seats_label=0x7f0500a6;
        public static final int detail_standard=0x7f0500ad;
        public static final int detail_standard_label=0x7f0500ac;
        public static final int detail_stock=0x7f0500ab;
        public static final int detail_stock_label=0x7f0500aa;
        public static final int detail_tech=0x7f0500b1;
        public static final int detail_tech_label=0x7f0500b0;
        public static final int detail_trans=0x7f0500a5;
        public static final int detail_trans_label=0x7f0500a4;
        public static final int detail_trim=0x7f05009b;
        public static final int detail_trim_label=0x7f05009a;
        public static final int detail_vin=0x7f0500a9;
        public static final int detail_vin_label=0x7f0500a8;
        public static final int dunno=0x7f050078;
        public static final int email=0x7f050043;
        public static final int email_label=0x7f050042;
        public static final int find_btn=0x7f05004f;
        public static final int finished_layout=0x7f05004c;
        public static final int flashlight=0x7f05005c;
        public static final int form_address=0x7f05003c;
        public static final int form_address_label=0x7f05003b;
        public static final int form_message=0x7f050040;
        public static final int form_message_label=0x7f05003f;
        public static final int form_name=0x7f050038;
        public static final int form_name_label=0x7f050037;
        public static final int form_phone=0x7f05003a;
        public static final int form_phone_label=0x7f050039;
        public static final int form_subject=0x7f05003e;
        public static final int form_subject_label=0x7f05003d;
        public static final int form_title=0x7f050036;
        public static final int fri_hours=0x7f05006f;
        public static final int fri_label=0x7f05006e;
        public static final int header=0x7f05000e;
        public static final int headline=0x7f050009;
        public static final int history=0x7f050115;
        public static final int holder=0x7f050116;
        public static final int home_btn=0x7f05004e;
        public static final int hours=0x7f050062;
        public static final int hybrid=0x7f050004;
        public static final int increment=0x7f0500fb;
        public static final int info=0x7f050101;
        public static final int info_layout=0x7f0500ff;
        public static final int inventory_search=0x7f05007b;
        public static final int list=0x7f05000a;
        public static final int list_auto_listings=0x7f0500c9;
        public static final int list_history=0x7f05012e;
        public static final int list_model=0x7f0500e5;
        public static final int listing_list=0x7f0500c3;
        public static final int loan_calc=0x7f0500ce;
        public static final int main=0x7f0500d9;
        public static final int make_label=0x7f050080;
        public static final int make_spinner=0x7f050081;
        public static final int map_frame=0x7f050106;
        public static final int map_our_store=0x7f050076;
        public static final int message=0x7f05010e;
        public static final int meter=0x7f050108;
        public static final int mileage=0x7f05013e;
        public static final int mileage_label=0x7f050145;
        public static final int mode_window=0x7f050011;
        public static final int model_label=0x7f050082;
        public static final int model_spinner=0x7f050083;
        public static final int model_text=0x7f0500e6;
        public static final int mon_fri_hours=0x7f050065;
        public static final int mon_fri_label=0x7f050064;
        public static final int mon_hours=0x7f050067;
        public static final int mon_label=0x7f050066;
        public static final int my_info=0x7f0500e7;
        public static final int my_info_btn_clear=0x7f0500fa;
        public static final int my_info_btn_save=0x7f0500f9;
        public static final int my_info_email=0x7f0500f0;
        public static final int my_info_email_label=0x7f0500ef;
        public static final int my_info_first=0x7f0500eb;
        public static final int my_info_last=0x7f0500ec;
        public static final int my_info_layout_name=0x7f0500ea;
        public static final int my_info_make=0x7f0500f2;
        public static final int my_info_make_label=0x7f0500f1;
        public static final int my_info_model=0x7f0500f4;
        public static final int my_info_model_label=0x7f0500f3;
        public static final int my_info_name_label=0x7f0500e9;
        public static final int my_info_phone=0x7f0500ee;
        public static final int my_info_phone_label=0x7f0500ed;
        public static final int my_info_title=0x7f0500e8;
        public static final int my_info_vin=0x7f0500f8;
        public static final int my_info_vin_label=0x7f0500f7;
        public static final int my_info_year=0x7f0500f6;
        public static final int my_info_year_label=0x7f0500f5;
        public static final int name=0x7f050049;
        public static final int name_label=0x7f050048;
        public static final int nav=0x7f0500db;
        public static final int nav_frame=0x7f0500da;
        public static final int no=0x7f050060;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int parking_locator=0x7f0500fe;
        public static final int parking_meter_timer=0x7f050107;
        public static final int phone1=0x7f050045;
        public static final int phone2=0x7f050046;
        public static final int phone3=0x7f050047;
        public static final int phone_label=0x7f050044;
        public static final int price_label=0x7f050084;
        public static final int price_spinner=0x7f050085;
        public static final int progress=0x7f050010;
        public static final int progress_bar=0x7f0500c2;
        public static final int photo_frame=0x7f05008f;
        public static final int progress_layout=0x7f05004b;
        public static final int progress_text=0x7f050141;
        public static final int result_count=0x7f050089;
        public static final int row_btn=0x7f05000c;
        public static final int sales=0x7f050111;
        public static final int sales_hours=0x7f050063;
        public static final int sales_number=0x7f050075;
        public static final int sat_hours=0x7f050071;
        public static final int sat_label=0x7f050070;
        public static final int satellite=0x7f050002;
        public static final int schedule_service=0x7f050113;
        public static final int search_headline=0x7f05007c;
        public static final int select_label=0x7f050134;
        public static final int service_desc=0x7f05013c;
        public static final int service_history_list=0x7f050135;
        public static final int service_history_title=0x7f050138;
        public static final int service_spinner=0x7f050121;
        public static final int sort_bar=0x7f0500c4;
        public static final int sort_price=0x7f0500c7;
        public static final int sort_price_tri=0x7f0500c8;
        public static final int sort_year=0x7f0500c5;
        public static final int sort_year_tri=0x7f0500c6;
        public static final int spinnerTarget=0x7f050007;
        public static final int splash=0x7f0500e1;
        public static final int status_label=0x7f05007e;
        public static final int status_spinner=0x7f05007f;
        public static final int submode_window=0x7f050112;
        public static final int sun_hours=0x7f050073;
        public static final int sun_label=0x7f050072;
        public static final int terrain=0x7f050003;
        public static final int thanks=0x7f05004d;
        public static final int thu_hours=0x7f05006d;
        public static final int thu_label=0x7f05006c;
        public static final int time=0x7f050109;
        public static final int timepicker_input=0x7f0500fc;
        public static final int title=0x7f05000f;
        public static final int tue_hours=0x7f050069;
        public static final int tue_label=0x7f050068;
        public static final int vin=0x7f05013a;
        public static final int vin_field=0x7f050133;
        public static final int wed_hours=0x7f05006b;
        public static final int wed_label=0x7f05006a;
        public static final int web_content=0x7f050143;
        public static final int welcome=0x7f050050;
        public static final int year=0x7f050144;
        public static final int year_label=0x7f050086;
        public static final int year_spinner=0x7f050087;
        public static final int yes=0x7f05005f;
    }
    public static final class integer {
        public static final int multi_dealer_id=0x7f080000;
    }
    public static final class layout {
        public static final int appt_row=0x7f030000;
        public static final int blue_spinner=0x7f030001;
        public static final int cell_list=0x7f030002;
        public static final int cell_row=0x7f030003;
        public static final int cell_ur_car=0x7f030004;
        /** Compare Car Screen  */
        public static final int compare=0x7f030005;
        public static final int contact_form=0x7f030006;
        public static final int contact_step=0x7f030007;
        public static final int cuc_finished=0x7f030008;
        public static final int cuc_welcome=0x7f030009;
        public static final int date_time_dialog=0x7f03000a;
        public static final int datepicker=0x7f03000b;
        public static final int datetimepicker=0x7f03000c;
        public static final int flashlight=0x7f03000d;
        public static final int future=0x7f03000e;
        public static final int home=0x7f03000f;
        public static final int hours=0x7f030010;
        public static final int insurance=0x7f030011;
        public static final int inventory_search=0x7f030012;
        public static final int listing_detail=0x7f030013;
        public static final int listing_list=0x7f030014;
        public static final int listing_row=0x7f030015;
        public static final int loan_calc=0x7f030016;
        public static final int main=0x7f030017;
        public static final int mechanical=0x7f030018;
        public static final int model_list=0x7f030019;
        public static final int model_row=0x7f03001a;
        public static final int my_information=0x7f03001b;
        public static final int number_picker=0x7f03001c;
        public static final int parking_locator=0x7f03001d;
        /** Parking Meter Timer */
        public static final int parking_meter_timer=0x7f03001e;
        public static final int photo_question=0x7f03001f;
        public static final int photo_step=0x7f030020;
        public static final int sales=0x7f030021;
        public static final int schedule_service=0x7f030022;
        public static final int service_history=0x7f030023;
        public static final int service_history_row=0x7f030024;
        public static final int splash=0x7f030025;
        public static final int timepicker=0x7f030026;
        /** Web Content Screen  */
        public static final int web_content=0x7f030027;
        public static final int year_mileage=0x7f030028;
    }
    public static final class plurals {
        /** Pluralized list items. */
        public static final int parking_meter_hour=0x7f0a0000;
        public static final int parking_meter_minute=0x7f0a0001;
    }
    public static final class string {
        public static final int addl_hint=0x7f060089;
        public static final int addl_label=0x7f060088;
        public static final int app_name=0x7f060011;
        public static final int auth_client_availability_notification_title=0x7f06000e;
        public static final int auth_client_play_services_err_notification_msg=0x7f06000f;
        public static final int auth_client_requested_by_msg=0x7f060010;
        public static final int back_headline=0x7f0600e3;
        public static final int back_title=0x7f0600d0;
        public static final int bad_claim=0x7f0600b7;
        public static final int bad_mileage=0x7f0600ae;
        public static final int bad_year=0x7f0600ad;
        public static final int body_label=0x7f060040;
        /** Google Cloud to Device push notifications. */
        public static final int c2dm_app_name=0x7f060014;
        public static final int c2dm_sender_id=0x7f060015;
        public static final int calc_down_label=0x7f06006a;
        public static final int calc_error=0x7f06006f;
        public static final int calc_interest_label=0x7f06006c;
        public static final int calc_months_label=0x7f06006b;
        public static final int calc_price_label=0x7f060069;
        public static final int calculate=0x7f06006d;
        public static final int call_sales=0x7f060065;
        public static final int capture_btn=0x7f0600bb;
        public static final int car1=0x7f060053;
        public static final int car2=0x7f060054;
        public static final int car_year_hint=0x7f060087;
        public static final int car_year_label=0x7f060086;
        public static final int change_startup_msg=0x7f06001b;
        public static final int claim_hint=0x7f0600b4;
        public static final int claim_label=0x7f0600b3;
        public static final int closed=0x7f060063;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_unknown_issue=0x7f060009;
        public static final int common_google_play_services_unsupported_text=0x7f06000b;
        public static final int common_google_play_services_unsupported_title=0x7f06000a;
        public static final int common_google_play_services_update_button=0x7f06000c;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text_long=0x7f06000d;
        public static final int contact_headline=0x7f0600e7;
        public static final int contact_title=0x7f0600d4;
        public static final int content_url=0x7f060012;
        public static final int continue_btn=0x7f0600af;
        public static final int cuc=0x7f0600a6;
        public static final int current_startup_msg=0x7f06001d;
        public static final int cylinders_label=0x7f060046;
        public static final int date_label=0x7f060083;
        public static final int dealer_features_label=0x7f06004b;
        public static final int dealer_standard_label=0x7f06004c;
        public static final int disclaimer=0x7f060057;
        public static final int doors_label=0x7f060041;
        public static final int driver_side_headline=0x7f0600e2;
        public static final int driver_side_title=0x7f0600cf;
        public static final int dunno=0x7f0600b2;
        public static final int elec_label=0x7f060051;
        public static final int email_contact_body=0x7f060107;
        public static final int email_contact_subject=0x7f060108;
        public static final int email_feedback_body=0x7f060109;
        public static final int email_feedback_subject=0x7f06010a;
        public static final int email_hint=0x7f0600bd;
        public static final int email_label=0x7f0600bc;
        public static final int email_service_appt_adf_service=0x7f06010d;
        public static final int email_service_appt_body=0x7f06010b;
        public static final int email_service_appt_subject=0x7f06010c;
        public static final int engine_headline=0x7f0600d9;
        public static final int engine_label=0x7f060045;
        public static final int engine_title=0x7f0600c6;
        public static final int ext_color=0x7f060038;
        public static final int ext_damage_headline=0x7f0600de;
        public static final int ext_damage_help=0x7f0600b8;
        public static final int ext_damage_title=0x7f0600cb;
        public static final int ext_features_label=0x7f060050;
        public static final int ext_label=0x7f060043;
        public static final int find_next_car=0x7f0600aa;
        public static final int finish=0x7f0600c1;
        public static final int flashlight=0x7f060068;
        public static final int friday=0x7f06005f;
        public static final int from_hint=0x7f060077;
        public static final int from_label=0x7f060076;
        public static final int front_headline=0x7f0600e1;
        public static final int front_int_headline=0x7f0600e5;
        public static final int front_int_title=0x7f0600d2;
        public static final int front_title=0x7f0600ce;
        public static final int future_headline=0x7f0600e6;
        public static final int future_title=0x7f0600d3;
        public static final int hide_details=0x7f06003b;
        public static final int history=0x7f060081;
        public static final int home=0x7f0600ab;
        public static final int hours=0x7f06005a;
        public static final int hours_closed=0x7f060067;
        public static final int insurance_headline=0x7f0600dc;
        public static final int insurance_title=0x7f0600c9;
        public static final int int_damage_headline=0x7f0600df;
        public static final int int_damage_help=0x7f0600b9;
        public static final int int_damage_title=0x7f0600cc;
        public static final int int_features_label=0x7f06004f;
        public static final int int_label=0x7f060044;
        public static final int loading_content=0x7f060020;
        public static final int loading_dealer=0x7f060021;
        public static final int loading_inventory=0x7f06001e;
        public static final int loading_version=0x7f06001f;
        public static final int make_default=0x7f060030;
        public static final int make_headline=0x7f0600d6;
        public static final int make_hint=0x7f060084;
        public static final int make_label=0x7f060025;
        public static final int make_prompt=0x7f06002b;
        public static final int make_title=0x7f0600c3;
        public static final int map_our_store=0x7f060066;
        public static final int maps_v2_api_key=0x7f060013;
        public static final int max_compare=0x7f060055;
        public static final int mechanical_headline=0x7f0600dd;
        public static final int mechanical_title=0x7f0600ca;
        public static final int message_label=0x7f06007a;
        public static final int mileage=0x7f060039;
        public static final int mileage_hint=0x7f0600b6;
        public static final int model_default=0x7f060031;
        public static final int model_headline=0x7f0600d7;
        public static final int model_hint=0x7f060085;
        public static final int model_label=0x7f060026;
        public static final int model_prompt=0x7f06002c;
        public static final int model_title=0x7f0600c4;
        public static final int mon_fri=0x7f060062;
        public static final int monday=0x7f06005b;
        public static final int monthly_payment=0x7f06006e;
        public static final int my_info_btn_clear=0x7f0600a0;
        public static final int my_info_btn_save=0x7f06009f;
        public static final int my_info_dialog_clear_btn_cancel=0x7f0600a3;
        public static final int my_info_dialog_clear_btn_clear=0x7f0600a2;
        public static final int my_info_dialog_clear_msg=0x7f0600a1;
        public static final int my_info_hint_car_year=0x7f06009c;
        public static final int my_info_hint_email=0x7f060096;
        public static final int my_info_hint_first=0x7f060091;
        public static final int my_info_hint_last=0x7f060092;
        public static final int my_info_hint_make=0x7f060098;
        public static final int my_info_hint_model=0x7f06009a;
        public static final int my_info_hint_phone=0x7f060094;
        public static final int my_info_hint_vin=0x7f06009e;
        public static final int my_info_label_car_year=0x7f06009b;
        public static final int my_info_label_email=0x7f060095;
        public static final int my_info_label_make=0x7f060097;
        public static final int my_info_label_model=0x7f060099;
        public static final int my_info_label_name=0x7f060090;
        public static final int my_info_label_phone=0x7f060093;
        public static final int my_info_label_vin=0x7f06009d;
        public static final int my_info_toast_failure=0x7f0600a5;
        public static final int my_info_toast_success=0x7f0600a4;
        public static final int my_information=0x7f06008f;
        public static final int name_hint=0x7f060073;
        public static final int name_label=0x7f060072;
        public static final int network_error=0x7f060016;
        public static final int no=0x7f0600b1;
        public static final int no_change=0x7f06001c;
        public static final int ok=0x7f06003f;
        public static final int old_sdk=0x7f06001a;
        public static final int other_label=0x7f060052;
        public static final int parking_loc_btn_add_note=0x7f0600f8;
        public static final int parking_loc_btn_cancel=0x7f0600f7;
        public static final int parking_loc_btn_edit_note=0x7f0600f9;
        public static final int parking_loc_btn_save=0x7f0600f6;
        public static final int parking_loc_btn_yes=0x7f0600fc;
        public static final int parking_loc_confirm_new_loc=0x7f0600fb;
        public static final int parking_loc_dialog_info_msg=0x7f0600f5;
        public static final int parking_loc_error_nofix=0x7f0600fa;
        public static final int parking_loc_overlay_label=0x7f0600f4;
        public static final int parking_meter_btn_cancel=0x7f060105;
        /** Dialog button text for resetting parking meter. */
        public static final int parking_meter_btn_reset=0x7f060104;
        public static final int parking_meter_btn_set=0x7f060106;
        /** Dialog message asking for confirmation. */
        public static final int parking_meter_dialog_msg_confirm_reset=0x7f060103;
        /** Dialog title for choosing time remaining on meter. */
        public static final int parking_meter_dialog_title_remaining=0x7f060101;
        /** Dialog title for setting timer. */
        public static final int parking_meter_dialog_title_remind=0x7f060102;
        /** Notifications for parking meter. */
        public static final int parking_meter_notification_expired=0x7f0600fe;
        public static final int parking_meter_notification_future_expire=0x7f0600fd;
        public static final int parking_meter_toast_expired=0x7f0600ff;
        public static final int parking_meter_toast_future_reminder=0x7f060100;
        public static final int pass_side_headline=0x7f0600e4;
        public static final int pass_side_title=0x7f0600d1;
        public static final int phone1_hint=0x7f0600be;
        public static final int phone2_hint=0x7f0600bf;
        public static final int phone3_hint=0x7f0600c0;
        public static final int phone_hint=0x7f060075;
        public static final int phone_label=0x7f060074;
        public static final int price_call_dealer=0x7f060056;
        public static final int price_label=0x7f060027;
        public static final int price_prompt=0x7f06002d;
        public static final int quit=0x7f060018;
        public static final int reset_form=0x7f06007b;
        public static final int results=0x7f060034;
        public static final int safety_label=0x7f06004e;
        public static final int sales_hours=0x7f060064;
        public static final int saturday=0x7f060060;
        public static final int save_listing=0x7f06003d;
        public static final int saved_confirmation=0x7f06003e;
        public static final int schedule_body_shop=0x7f060080;
        public static final int schedule_service=0x7f06007f;
        public static final int schedule_service_btn_reset=0x7f06008e;
        public static final int schedule_service_dialog_set_date=0x7f06008c;
        public static final int schedule_service_dialog_set_time=0x7f06008d;
        public static final int search_headline=0x7f060022;
        public static final int seats_label=0x7f060048;
        public static final int send_email=0x7f06007c;
        public static final int send_failure=0x7f06007e;
        public static final int send_success=0x7f06007d;
        public static final int sending_data=0x7f0600c2;
        public static final int service_feedback=0x7f060070;
        public static final int service_history=0x7f0600e8;
        public static final int service_history_btn_add=0x7f0600f3;
        public static final int service_history_btn_cancel=0x7f0600f0;
        public static final int service_history_btn_delete=0x7f0600f1;
        public static final int service_history_dialog_msg_confirm_delete_car=0x7f0600ef;
        public static final int service_history_label_add_car=0x7f0600e9;
        public static final int service_history_label_customer=0x7f0600ed;
        public static final int service_history_label_desc=0x7f0600eb;
        public static final int service_history_label_select_car=0x7f0600ea;
        public static final int service_history_label_warranty=0x7f0600ec;
        public static final int service_history_loading=0x7f0600f2;
        public static final int service_history_vehicle_not_found=0x7f0600ee;
        public static final int service_label=0x7f060082;
        public static final int service_prompt=0x7f06008a;
        public static final int set_date=0x7f06008b;
        public static final int share_a_listing=0x7f060071;
        public static final int share_chooser_dialog_title=0x7f060059;
        public static final int share_listing=0x7f06003c;
        public static final int share_listing_msg=0x7f060058;
        public static final int show=0x7f060033;
        public static final int show_details=0x7f06003a;
        public static final int sorry=0x7f060019;
        public static final int sort_by=0x7f060035;
        public static final int sort_price=0x7f060036;
        public static final int sort_year=0x7f060037;
        public static final int status_label=0x7f060023;
        public static final int status_prompt=0x7f060029;
        public static final int stock_label=0x7f06004a;
        public static final int subject_label=0x7f060079;
        public static final int sunday=0x7f060061;
        public static final int take_photo=0x7f0600ba;
        public static final int tech_label=0x7f06004d;
        public static final int thanks=0x7f0600a9;
        public static final int thanks_title=0x7f0600d5;
        public static final int thursday=0x7f06005e;
        public static final int timeout_msg=0x7f060017;
        public static final int tm=0x7f0600a7;
        public static final int to_label=0x7f060078;
        public static final int trans_headline=0x7f0600da;
        public static final int trans_label=0x7f060047;
        public static final int trans_title=0x7f0600c7;
        public static final int trim_headline=0x7f0600d8;
        public static final int trim_label=0x7f060042;
        public static final int trim_title=0x7f0600c5;
        public static final int tuesday=0x7f06005c;
        public static final int type_default=0x7f06002f;
        public static final int type_label=0x7f060024;
        public static final int type_prompt=0x7f06002a;
        public static final int vin_details=0x7f0600ac;
        public static final int vin_headline=0x7f0600e0;
        public static final int vin_label=0x7f060049;
        public static final int vin_title=0x7f0600cd;
        public static final int wednesday=0x7f06005d;
        public static final int welcome_msg=0x7f0600a8;
        public static final int year_default=0x7f060032;
        public static final int year_hint=0x7f0600b5;
        public static final int year_label=0x7f060028;
        public static final int year_mileage_headline=0x7f0600db;
        public static final int year_mileage_title=0x7f0600c8;
        public static final int year_prompt=0x7f06002e;
        public static final int yes=0x7f0600b0;
    }
    public static final class style {
        public static final int btn=0x7f0b0002;
        public static final int btn_blue=0x7f0b0003;
        public static final int btn_blue_small=0x7f0b0004;
        public static final int btn_small=0x7f0b0005;
        public static final int flashlight=0x7f0b0009;
        public static final int headline=0x7f0b0000;
        public static final int headline_big=0x7f0b0001;
        public static final int label=0x7f0b0007;
        public static final int small=0x7f0b0008;
        public static final int blue_spinner=0x7f0b0006;
    }
    public static final class styleable {
        /**
         * The set of attributes for a GoogleMap view.
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_mapType
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_cameraBearing
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_cameraTargetLat
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_cameraTargetLng
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_cameraTilt
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_cameraZoom
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_uiCompass
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_uiRotateGestures
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_uiScrollGestures
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_uiTiltGestures
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_uiZoomControls
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_uiZoomGestures
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_useViewLifecycle
         * @attr ref com.google.android.gms.R.styleable#MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
         @attr name com.google.android.gms:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
