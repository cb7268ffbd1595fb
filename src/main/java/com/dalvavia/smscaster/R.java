package com.dalvavia.smscaster;

public final class R {
	private R() {}
	public static final class color {
		private color() {}
		public static int kc_bg=0x7f05005f;
		public static int kc_ink=0x7f050060;
		public static int kc_line=0x7f050061;
		public static int kc_maroon=0x7f050062;
		public static int kc_muted=0x7f050063;
		public static int kc_on_red=0x7f050064;
		public static int kc_red=0x7f050065;
		public static int kc_red_bright=0x7f050066;
		public static int kc_red_dark=0x7f050067;
		public static int kc_tint=0x7f050068;
	}
	public static final class drawable {
		private drawable() {}
		public static int bg_chip=0x7f07007a;
		public static int bg_gradient=0x7f07007b;
		public static int bg_hero=0x7f07007c;
		public static int bg_input=0x7f07007d;
		public static int bg_topbar=0x7f07007e;
		public static int ic_launcher=0x7f070096;
	}
	public static final class id {
		private id() {}
		public static int btnActivate=0x7f080058;
		public static int btnAdd=0x7f080059;
		public static int btnAddRule=0x7f08005a;
		public static int btnBattery=0x7f08005b;
		public static int btnCall=0x7f08005c;
		public static int btnCampaign=0x7f08005d;
		public static int btnClear=0x7f08005e;
		public static int btnContacts=0x7f08005f;
		public static int btnCopy=0x7f080060;
		public static int btnDelete=0x7f080061;
		public static int btnEmail=0x7f080062;
		public static int btnEnd=0x7f080063;
		public static int btnExport=0x7f080064;
		public static int btnImport=0x7f080065;
		public static int btnLive=0x7f080066;
		public static int btnName=0x7f080067;
		public static int btnPause=0x7f080068;
		public static int btnQueue=0x7f080069;
		public static int btnResume=0x7f08006a;
		public static int btnRetry=0x7f08006b;
		public static int btnRunNow=0x7f08006c;
		public static int btnSample=0x7f08006d;
		public static int btnSave=0x7f08006e;
		public static int btnSaveTemplate=0x7f08006f;
		public static int btnStart=0x7f080070;
		public static int btnStop=0x7f080071;
		public static int btnSync=0x7f080072;
		public static int btnTest=0x7f080073;
		public static int btnUpdate=0x7f080074;
		public static int btnWebsite=0x7f080075;
		public static int btnWhatsapp=0x7f080076;
		public static int cbAll=0x7f080079;
		public static int cbSig=0x7f08007a;
		public static int cbSignature=0x7f08007b;
		public static int contact=0x7f08008e;
		public static int etCap=0x7f0800c0;
		public static int etCompany=0x7f0800c1;
		public static int etContact=0x7f0800c2;
		public static int etDays=0x7f0800c3;
		public static int etEmail=0x7f0800c4;
		public static int etGap=0x7f0800c5;
		public static int etKey=0x7f0800c6;
		public static int etLimit=0x7f0800c7;
		public static int etMax=0x7f0800c8;
		public static int etMessage=0x7f0800c9;
		public static int etMin=0x7f0800ca;
		public static int etName=0x7f0800cb;
		public static int etNumbers=0x7f0800cc;
		public static int etProduct=0x7f0800cd;
		public static int etRepeat=0x7f0800ce;
		public static int etSearch=0x7f0800cf;
		public static int etSignature=0x7f0800d0;
		public static int etSource=0x7f0800d1;
		public static int etToken=0x7f0800d2;
		public static int etUrl=0x7f0800d3;
		public static int grid=0x7f0800ec;
		public static int llRules=0x7f08010e;
		public static int m_about=0x7f080110;
		public static int m_settings=0x7f080111;
		public static int m_templates=0x7f080112;
		public static int pb=0x7f080176;
		public static int pbToday=0x7f080177;
		public static int rv=0x7f08018c;
		public static int spFilter=0x7f0801af;
		public static int spSim=0x7f0801b0;
		public static int spTemplate=0x7f0801b1;
		public static int swActive=0x7f0801c7;
		public static int swAuto=0x7f0801c8;
		public static int swSpread=0x7f0801c9;
		public static int tvAuto=0x7f0801fb;
		public static int tvCampaign=0x7f0801fc;
		public static int tvChip=0x7f0801fd;
		public static int tvContactLine=0x7f0801fe;
		public static int tvCount=0x7f0801ff;
		public static int tvCountLabel=0x7f080200;
		public static int tvCountdown=0x7f080201;
		public static int tvDevice=0x7f080202;
		public static int tvEmpty=0x7f080203;
		public static int tvError=0x7f080204;
		public static int tvGapHint=0x7f080205;
		public static int tvHead=0x7f080206;
		public static int tvHelp=0x7f080207;
		public static int tvHint=0x7f080208;
		public static int tvIcon=0x7f080209;
		public static int tvInfo=0x7f08020a;
		public static int tvLabel=0x7f08020b;
		public static int tvLicStatus=0x7f08020c;
		public static int tvLicence=0x7f08020d;
		public static int tvMessage=0x7f08020e;
		public static int tvName=0x7f08020f;
		public static int tvNoRules=0x7f080210;
		public static int tvNote=0x7f080211;
		public static int tvNumber=0x7f080212;
		public static int tvParsed=0x7f080213;
		public static int tvPhone=0x7f080214;
		public static int tvPreview=0x7f080215;
		public static int tvProgress=0x7f080216;
		public static int tvResult=0x7f080217;
		public static int tvStats=0x7f080218;
		public static int tvStatus=0x7f080219;
		public static int tvSub=0x7f08021a;
		public static int tvSummary=0x7f08021b;
		public static int tvSync=0x7f08021c;
		public static int tvTest=0x7f08021d;
		public static int tvToday=0x7f08021e;
	}
	public static final class layout {
		private layout() {}
		public static int activity_campaign=0x7f0b001c;
		public static int activity_campaigns=0x7f0b001d;
		public static int activity_help=0x7f0b001e;
		public static int activity_leads=0x7f0b001f;
		public static int activity_licence=0x7f0b0020;
		public static int activity_main=0x7f0b0021;
		public static int activity_new_campaign=0x7f0b0022;
		public static int activity_profile=0x7f0b0023;
		public static int activity_rule_leads=0x7f0b0024;
		public static int activity_sending=0x7f0b0025;
		public static int activity_settings=0x7f0b0026;
		public static int activity_templates=0x7f0b0027;
		public static int dialog_rule=0x7f0b0038;
		public static int item_campaign=0x7f0b003b;
		public static int item_recipient=0x7f0b003c;
		public static int item_rule=0x7f0b003d;
		public static int item_tile=0x7f0b003e;
		public static int view_contact=0x7f0b007c;
	}
	public static final class menu {
		private menu() {}
		public static int main_menu=0x7f0d0000;
	}
	public static final class style {
		private style() {}
		public static int Glass_DangerButton=0x7f100122;
		public static int Glass_Label=0x7f100123;
		public static int Glass_Note=0x7f100124;
		public static int Glass_PrimaryButton=0x7f100125;
		public static int KC_HeroNote=0x7f100126;
		public static int KC_TopTitle=0x7f100127;
		public static int Theme_SmsCaster=0x7f10027a;
		public static int Widget_Glass_Card=0x7f100343;
		public static int Widget_Glass_Edit=0x7f100344;
		public static int Widget_Glass_Spinner=0x7f100345;
		public static int Widget_KC_ActionBar=0x7f100346;
		public static int Widget_KC_HeroCard=0x7f100347;
		public static int Widget_KC_Outlined=0x7f100348;
	}
	public static final class xml {
		private xml() {}
		public static int file_paths=0x7f120000;
	}
}
