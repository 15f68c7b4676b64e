package com.cysarix.socanextapp;

/**
 * O arquivo BuildConfig contém variáveis geradas automaticamente pelo sistema de build
 */
public final class BuildConfig {

    /** Versão do aplicativo */
    public static final String VERSION_NAME = "3.4";

    /** Código da versão do aplicativo (usado pelo Google Play) */
    public static final int VERSION_CODE = 4;

    /** Nome da versão com override */
    public static final String VERSION_NAME_OVERRIDE = "3.4";

    /** ID da aplicação */
    public static final String APPLICATION_ID = "com.cysarix.socanextapp";

    /** Flag de debug */
    public static final boolean DEBUG = false; // Definido como false para releases

    /** Tipo de build (debug ou release) */
    public static final String BUILD_TYPE = "release";
}
