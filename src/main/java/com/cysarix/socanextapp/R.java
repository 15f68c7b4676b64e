package com.cysarix.socanextapp;

/**
 * IDs de recursos gerados para todos os assets no diretório res/.
 */
public final class R {

    private R() {}

    public static final class string {
        private string() {}

        /** Nome do aplicativo */
        public static int app_name = 0x7f0e001e;

        /** Versão do aplicativo */
        public static int app_version = 0x7f0e001f;

        /** Textos dos diálogos de equipamento */
        public static int yes = 0x7f0e0020;
        public static int no = 0x7f0e0021;
        public static int confirmacion = 0x7f0e0022;
        public static int confirmar_eliminar_cilindro = 0x7f0e0023;
        public static int success = 0x7f0e0024;
        public static int ok = 0x7f0e0025;
        public static int error = 0x7f0e0026;
    }

    public static final class drawable {
        private drawable() {}

        /** Background circle para a splash screen */
        public static int splash_circle_background = 0x7f0800a5;

        /** Gradiente de background para a splash screen */
        public static int splash_gradient_background = 0x7f0800a6;

        /** Ícones para os tipos de veículo */
        public static int ic_car = 0x7f08007d;
        public static int ic_motorcycle = 0x7f080084;
        public static int ic_airplane = 0x7f080073;
        public static int ic_truck = 0x7f080087;
        public static int ic_bicycle = 0x7f080074;
        public static int ic_bus = 0x7f080076;
        public static int ic_boat = 0x7f080075;
        public static int ic_van = 0x7f080088;
        public static int ic_taxi = 0x7f080085;
        public static int ic_train = 0x7f080086;

        /** Background padrão para ícones adaptativos */
        public static int ic_launcher_background = 0x7f08007e;

        /** Foreground padrão para ícones adaptativos */
        public static int ic_launcher_foreground = 0x7f08007f;
    }

    public static final class font {
        private font() {}

        /** Copia local de una fuente monoespaciada para "Roboto Mono" (stubs/android googlefonts) */
        public static int roboto_mono = 0x7f0a0000;
    }

    public static final class layout {
        private layout() {}

        /** Layout da splash screen */
        public static int splash_screen_layout = 0x7f0c0027;
    }

    public static final class id {
        private id() {}

        /** IDs para a splash screen */
        public static int background_circle = 0x7f090057;
        public static int logo_container = 0x7f0900c9;
        public static int app_logo = 0x7f09004e;
        public static int app_title = 0x7f090050;
        public static int app_subtitle = 0x7f09004f;
        public static int loading_progress = 0x7f0900c7;
        public static int loading_text = 0x7f0900c8;
        public static int version_text = 0x7f090143;
        public static int main_content = 0x7f0900ca;
    }

    public static final class color {
        private color() {}

        /** Cores padrão */
        public static int black = 0x7f060021;
        public static int white = 0x7f060071;

        /** Cores do tema */
        public static int purple_200 = 0x7f06005b;
        public static int purple_500 = 0x7f06005c;
        public static int purple_700 = 0x7f06005d;
        public static int teal_200 = 0x7f06006b;
        public static int teal_700 = 0x7f06006c;

        /** Cor de fundo da splash screen */
        public static int splash_background = 0x7f060064;
    }

    public static final class style {
        private style() {}

        /** Tema principal */
        public static int Theme_SocanextApp = 0x7f0f0118;

        /** Tema da splash screen */
        public static int Theme_SocanextApp_Splash = 0x7f0f0119;
    }

    public static final class mipmap {
        private mipmap() {}

        /** Ícone padrão do launcher */
        public static int ic_launcher = 0x7f0d0000;

        /** Ícone redondo do launcher */
        public static int ic_launcher_round = 0x7f0d0004;

        /** Background para ícones adaptativos */
        public static int ic_launcher_background = 0x7f0d0001;

        /** Foreground para ícones adaptativos */
        public static int ic_launcher_foreground = 0x7f0d0002;

        /** Ícone monocromático do launcher */
        public static int ic_launcher_monochrome = 0x7f0d0003;
    }

    public static final class xml {
        private xml() {}

        /** Regras de backup */
        public static int backup_rules = 0x7f110000;

        /** Regras de extração de dados */
        public static int data_extraction_rules = 0x7f110001;

        /** Filtros de dispositivos */
        public static int device_filter = 0x7f110002;

        /** Filtros de tecnologia NFC */
        public static int nfc_tech_filter = 0x7f110003;
    }

    public static final class array {
        private array() {}

        /** Certificados do Google Fonts */
        public static int com_google_android_gms_fonts_certs = 0x7f030000;

        /** Certificados do Google Fonts para produção */
        public static int com_google_android_gms_fonts_certs_prod = 0x7f030002;

        /** Certificados do Google Fonts para desenvolvimento */
        public static int com_google_android_gms_fonts_certs_dev = 0x7f030001;
    }
}
