package com.meltavex.filter;

/** Automatically generated file. DO NOT MODIFY */

public final class R {

    public static final class raw {
        public static final int a100_c1=0x7f060000;

        public static final int afterglow_color_curve_12_10=0x7f060001;

        public static final int applemint=0x7f060002;

        public static final int blackboard256=0x7f060003;

        public static final int blackwhitestyle_color_curve=0x7f060004;

        public static final int bmapfix=0x7f060005;

        public static final int bws_cc7_v10=0x7f060006;

        public static final int cartoon_curve1=0x7f060009;

        public static final int cartoon_curve2=0x7f06000a;

        public static final int cb_map_1=0x7f06000b;

        public static final int cb_mapb0=0x7f06000c;

        public static final int cb_mapb2=0x7f06000d;

        public static final int city_light_map=0x7f06000e;

        public static final int cl_sl_vi_ad_map=0x7f06000f;

        public static final int cmap301=0x7f060010;

        public static final int config=0x7f060011;

        public static final int cp_curve2=0x7f060012;

        public static final int cp_curve3=0x7f060013;

        public static final int curves4_p100=0x7f060014;

        public static final int daubsmg1=0x7f060015;

        public static final int daubsmg2=0x7f060016;

        public static final int dawn_color_curve=0x7f060017;

        public static final int dusk_cc25_0122=0x7f060018;

        public static final int dusk_cc28_0122=0x7f060019;

        public static final int edgeburn=0x7f06001a;

        public static final int elegance=0x7f06001b;

        public static final int elegant_color_curve1=0x7f06001c;

        public static final int elegant_color_curve2=0x7f06001d;

        public static final int everyday=0x7f06001e;

        public static final int faceliftmap1=0x7f06001f;

        public static final int faceliftmap2=0x7f060020;

        public static final int faceliftmap3=0x7f060021;

        public static final int fleetingtime_color_curve=0x7f060022;

        public static final int haarcascade_frontalface_alt=0x7f060025;

        public static final int hcg_curve2b=0x7f060027;

        public static final int hcg_curve3b=0x7f060028;

        public static final int hdr_color_curve=0x7f060029;

        public static final int hefegradientmap=0x7f06002a;

        public static final int hefemap9=0x7f06002b;

        public static final int hefemetal256=0x7f06002c;

        public static final int hefesoftlight=0x7f06002d;

        public static final int hudsonbackground1=0x7f06002e;

        public static final int hudsonmap=0x7f06002f;

        public static final int hudsonmap1=0x7f060030;

        public static final int ins_juno_map=0x7f060031;

        public static final int ins_lark_map=0x7f060032;

        public static final int ins_maypair_colorgradient=0x7f060033;

        public static final int ins_maypair_coloroverlay=0x7f060034;

        public static final int ins_maypair_glowfield=0x7f060035;

        public static final int ins_maypair_overlaymap100=0x7f060036;

        public static final int jiajia_curvesb=0x7f060037;

        public static final int kaicheng_curve1b=0x7f060039;

        public static final int kaicheng_curve2b=0x7f06003a;

        public static final int l100_c3=0x7f06003b;

        public static final int linhofmap=0x7f06003d;

        public static final int lolita=0x7f06003e;

        public static final int lomomap=0x7f06003f;

        public static final int matuanzhang1=0x7f060040;

        public static final int matuanzhang_curve5b=0x7f060041;

        public static final int matuanzhang_curve6b=0x7f060042;

        public static final int matuanzhang_curve8b=0x7f060043;

        public static final int midway_color_curve=0x7f060044;

        public static final int mm_curve1=0x7f060045;

        public static final int mm_curve4=0x7f060046;

        public static final int mm_curve5=0x7f060047;

        public static final int model_3043n_20_8t_5s_28p_915d_float=0x7f060048;

        public static final int model_facealigment=0x7f060049;

        public static final int model_facedetect=0x7f06004a;

        public static final int mojito_cc_0122=0x7f06004b;

        public static final int mojito_sl_0122=0x7f06004c;

        public static final int naturalsaturationtable=0x7f06004d;

        public static final int naturalsaturationtableb=0x7f06004e;

        public static final int nature=0x7f06004f;

        public static final int overlaymap1=0x7f060050;

        public static final int paraarray=0x7f060051;

        public static final int polish_color_curve1=0x7f060052;

        public static final int polish_color_curve2=0x7f060053;

        public static final int polish_color_curve3=0x7f060054;

        public static final int qiujianing_curveb=0x7f060055;

        public static final int r001c10b=0x7f060056;

        public static final int r001c9b=0x7f060057;

        public static final int r101c8b=0x7f060058;

        public static final int r102c8b=0x7f060059;

        public static final int r201c1b=0x7f06005a;

        public static final int r201c2b=0x7f06005b;

        public static final int r202c3b=0x7f06005c;

        public static final int r202cf1=0x7f06005d;

        public static final int r202cf2=0x7f06005e;

        public static final int r301c1b=0x7f06005f;

        public static final int r301c2b=0x7f060060;

        public static final int r301c3b=0x7f060061;

        public static final int r302c6b=0x7f060062;

        public static final int r303c1b=0x7f060063;

        public static final int r401c6b=0x7f060064;

        public static final int r402c4b=0x7f060065;

        public static final int r402cf2=0x7f060066;

        public static final int r402cf2c=0x7f060067;

        public static final int r402gf1=0x7f060068;

        public static final int r501c7b=0x7f060069;

        public static final int r901c5b=0x7f06006a;

        public static final int r902=0x7f06006b;

        public static final int r902_cf=0x7f06006c;

        public static final int risemap=0x7f06006d;

        public static final int slimming1=0x7f06006e;

        public static final int softlight=0x7f06006f;

        public static final int starlight_color_curve=0x7f060070;

        public static final int sutrocurves=0x7f060071;

        public static final int timemachine_color_curve17_12_11=0x7f060072;

        public static final int timemachine_color_curve19_12_11=0x7f060073;

        public static final int v_blackwhite_color_curve29=0x7f060075;

        public static final int v_film_color_curve2=0x7f060076;

        public static final int v_lomo_color_curve14=0x7f060077;

        public static final int v_past_color_curve5=0x7f060078;

        public static final int v_smear_color_curve4=0x7f060079;

        public static final int v_sunny_color_curve=0x7f06007a;

        public static final int vignette_lomomap=0x7f06007b;

        public static final int vue_b1=0x7f06007c;

        public static final int vue_b2=0x7f06007d;

        public static final int vue_f1_0=0x7f06007e;

        public static final int vue_f1_1=0x7f06007f;

        public static final int vue_f2=0x7f060080;

        public static final int vue_k1=0x7f060081;

        public static final int vue_l1=0x7f060082;

        public static final int vue_l2=0x7f060083;

        public static final int vue_r1=0x7f060084;

        public static final int vue_s1=0x7f060085;

        public static final int vue_v1=0x7f060086;

        public static final int years_color_curve14_12_11=0x7f060087;

        public static final int years_color_curve15_12_11=0x7f060088;

        public static final int years_color_curve15c_12_11=0x7f060089;

        public static final int young=0x7f06008a;
    }

    public static final class drawable {
        public static final int afterglowoverlaymap70=0x7f020054;

        public static final int amaromap9=0x7f02005c;

        public static final int beamgradientgradientmap=0x7f020062;

        public static final int beamgradientoverlaymap1=0x7f020063;

        public static final int blackboard256=0x7f020067;

        public static final int blackwhitestyleoverlaymap1=0x7f020068;

        public static final int blackwhitestyleoverlaymap2=0x7f020069;

        public static final int c0011=0x7f020074;

        public static final int c0012=0x7f020075;

        public static final int c0021=0x7f020076;

        public static final int c0022=0x7f020077;

        public static final int c0023=0x7f020078;

        public static final int c0031=0x7f020079;

        public static final int c0032=0x7f02007a;

        public static final int c0033=0x7f02007b;

        public static final int c0041=0x7f02007c;

        public static final int c0042=0x7f02007d;

        public static final int c0043=0x7f02007e;

        public static final int c0051=0x7f02007f;

        public static final int c0052=0x7f020080;

        public static final int c0053=0x7f020081;

        public static final int c0061=0x7f020082;

        public static final int c0062=0x7f020083;

        public static final int c0063=0x7f020084;

        public static final int c1d01=0x7f020085;

        public static final int c1d02=0x7f020086;

        public static final int c1d03=0x7f020087;

        public static final int c2d01=0x7f020088;

        public static final int c2d02=0x7f020089;

        public static final int c2d03=0x7f02008a;

        public static final int c3d01=0x7f02008b;

        public static final int c3d02=0x7f02008c;

        public static final int c3d03=0x7f02008d;

        public static final int cartoon_cloud_small_reverse=0x7f02008e;

        public static final int cb_map_1=0x7f02008f;

        public static final int cb_mapb0=0x7f020090;

        public static final int cb_mapb2=0x7f020091;

        public static final int dawngradientmap=0x7f02009e;

        public static final int earlybirdblowout=0x7f0200a8;

        public static final int earlybirdcurves=0x7f0200a9;

        public static final int earlybirdmap=0x7f0200aa;

        public static final int earlybirdoverlaymap=0x7f0200ab;

        public static final int edgeburn=0x7f0200ac;

        public static final int elegantoverlaymap1=0x7f0200af;

        public static final int elegantoverlaymap40=0x7f0200b0;

        public static final int f1977blowout=0x7f0200b4;

        public static final int f1977map=0x7f0200b5;

        public static final int fleetingtimegradientmap=0x7f0200c7;

        public static final int hefegradientmap=0x7f0200d9;

        public static final int hefemap9=0x7f0200da;

        public static final int hefemetal256=0x7f0200db;

        public static final int hefesoftlight=0x7f0200dc;

        public static final int inkwellmap9=0x7f0200ea;

        public static final int innermask=0x7f0200eb;

        public static final int kelvinmap=0x7f0200ec;

        public static final int midwaygradientmap=0x7f02010e;

        public static final int overlaymap=0x7f02011e;

        public static final int paraarray=0x7f02011f;

        public static final int risemap=0x7f02013d;

        public static final int risemap9=0x7f02013e;

        public static final int sky_small_r=0x7f02015e;

        public static final int softlight=0x7f020161;

        public static final int starlightgradientmap=0x7f0201a5;

        public static final int starlightoverlaymap1=0x7f0201a6;

        public static final int starlightoverlaymap2=0x7f0201a7;

        public static final int sylb20px=0x7f0201b8;

        public static final int timemachine_innermask1_70_12_11=0x7f0201bb;

        public static final int timemachine_innermask2_12_11=0x7f0201bc;

        public static final int timemachine_innermask3_80_4_29=0x7f0201bd;

        public static final int toastercolorshift=0x7f0201c0;

        public static final int toastercurves=0x7f0201c1;

        public static final int toastermetal=0x7f0201c2;

        public static final int toasteroverlaymapwarm=0x7f0201c3;

        public static final int toastersoftlight=0x7f0201c4;

        public static final int v_filmoverlaymap10=0x7f0201c9;

        public static final int v_lomooverlaymap=0x7f0201ca;

        public static final int v_pastoverlaymap30=0x7f0201cb;

        public static final int v_smearoverlaymap=0x7f0201cc;

        public static final int vignettemap=0x7f0201ce;

        public static final int waldenmap9=0x7f0201d2;

        public static final int xpromap=0x7f0201d9;

        public static final int years_innermask60=0x7f0201db;
    }
}
