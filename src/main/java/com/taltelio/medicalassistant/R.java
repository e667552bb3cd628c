package com.taltelio.medicalassistant;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f020002;

    public static int purple_200 = 0x7f020007;

    public static int purple_500 = 0x7f020008;

    public static int purple_700 = 0x7f020009;

    public static int teal_200 = 0x7f02000a;

    public static int teal_700 = 0x7f02000b;

    public static int white = 0x7f02000e;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f040006;

    public static int ic_launcher_foreground = 0x7f040007;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int about_system = 0x7f090000;

    public static int age = 0x7f090001;

    public static int app_name = 0x7f090003;

    public static int app_subtitle = 0x7f090004;

    public static int basic_info = 0x7f090005;

    public static int blood_pressure = 0x7f090006;

    public static int blood_sugar = 0x7f090007;

    public static int cancel = 0x7f09000f;

    public static int chief_complaint = 0x7f090010;

    public static int common_signs = 0x7f090013;

    public static int common_symptoms = 0x7f090014;

    public static int complaint_example = 0x7f090015;

    public static int complaint_hint = 0x7f090016;

    public static int confirm = 0x7f090017;

    public static int database_management = 0x7f090018;

    public static int default_name = 0x7f09001a;

    public static int diagnosis_warning = 0x7f09001c;

    public static int emergency_symptoms = 0x7f09001e;

    public static int family_history = 0x7f09001f;

    public static int female = 0x7f090020;

    public static int gender = 0x7f090021;

    public static int health_analysis_system = 0x7f090022;

    public static int health_record = 0x7f090023;

    public static int heart_rate = 0x7f090024;

    public static int imaging_results = 0x7f090025;

    public static int lab_results = 0x7f090028;

    public static int male = 0x7f090061;

    public static int marriage_history = 0x7f090062;

    public static int menstrual_history = 0x7f090063;

    public static int name = 0x7f090064;

    public static int none = 0x7f090066;

    public static int occupation = 0x7f090068;

    public static int occupational_risks = 0x7f090069;

    public static int other_materials = 0x7f09006c;

    public static int other_signs = 0x7f09006d;

    public static int other_symptoms = 0x7f09006e;

    public static int other_test_results = 0x7f09006f;

    public static int others = 0x7f090070;

    public static int past_history = 0x7f090071;

    public static int personal_history = 0x7f090072;

    public static int please_select = 0x7f090073;

    public static int pulse = 0x7f090074;

    public static int respiration = 0x7f090077;

    public static int signs_warning = 0x7f090079;

    public static int special_habits = 0x7f09007a;

    public static int start_diagnosis = 0x7f09007b;

    public static int stats_api_key = 0x7f09007c;

    public static int stats_api_url = 0x7f09007d;

    public static int stats_app_id = 0x7f09007e;

    public static int temperature = 0x7f090082;

    public static int version_info = 0x7f090086;

    public static int vital_signs = 0x7f090087;

    public static int vital_signs_warning = 0x7f090088;
  }

  public static final class style {
    private style() {}

    public static int Theme_MedicalAssistant = 0x7f0a0008;

    public static int Theme_Transparent = 0x7f0a0009;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;

    public static int file_paths = 0x7f0c0002;

    public static int network_security_config = 0x7f0c0003;
  }
}
