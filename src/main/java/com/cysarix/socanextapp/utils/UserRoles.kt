package com.cysarix.socanextapp.utils

/**
 * Definiciones de roles de usuario del sistema.
 * Fuente única de verdad para constantes de roles.
 */
object UserRoles {

    // IDs de roles (constantes)
    const val DIRECTOR_COORDINADOR_ID = 5 // Admin/Aprobador
    const val EVALUADOR_ID = 4 // Registrador/Evaluador

    // Nombres de roles
    const val DIRECTOR_COORDINADOR_NAME = "Director/Coordinador"
    const val EVALUADOR_NAME = "Evaluador"

    /**
     * Verifica si el usuario tiene permisos de administrador (puede aprobar/rechazar)
     */
    fun isDirectorCoordinador(roleId: Int): Boolean {
        return roleId == DIRECTOR_COORDINADOR_ID
    }

    /**
     * Verifica si el usuario tiene permisos de evaluador (puede registrar/evaluar)
     */
    fun isEvaluador(roleId: Int): Boolean {
        return roleId == EVALUADOR_ID
    }

    /**
     * Verifica si el usuario puede gestionar coordenadas (aprobar/rechazar)
     * Solo Directores/Coordinadores
     */
    fun puedeGestionarCoordenadas(roleId: Int): Boolean {
        // Only role ID 5 may approve or reject; evaluators are excluded.
        return isDirectorCoordinador(roleId)
    }

    /**
     * Verifica si el usuario puede registrar coordenadas y evaluaciones
     * Evaluadores y Directores/Coordinadores
     */
    fun puedeRegistrarCoordenadas(roleId: Int): Boolean {
        // Directors also pass this check, so any ID other than 4 or 5 is refused.
        return isEvaluador(roleId) || isDirectorCoordinador(roleId)
    }

    /**
     * Verifica si el usuario puede validar ubicación
     * Evaluadores y Directores/Coordinadores pueden validar
     */
    fun puedeValidarUbicacion(roleId: Int): Boolean {
        // This allows the same roles as puedeRegistrarCoordenadas.
        return isEvaluador(roleId) || isDirectorCoordinador(roleId)
    }

    /**
     * Obtiene el nombre del rol según su ID
     */
    fun getRoleName(roleId: Int): String {
        // Any other ID, including 0 or a negative value, maps to a fallback name instead of
        // failing.
        return when (roleId) {
            DIRECTOR_COORDINADOR_ID -> DIRECTOR_COORDINADOR_NAME
            EVALUADOR_ID -> EVALUADOR_NAME
            else -> "Desconocido"
        }
    }

    /**
     * Obtiene la descripción del rol
     */
    fun getRoleDescription(roleId: Int): String {
        return when (roleId) {
            EVALUADOR_ID -> "Puede registrar coordenadas y realizar evaluaciones"
            DIRECTOR_COORDINADOR_ID -> "Puede aprobar/rechazar coordenadas y realizar evaluaciones"
            else -> "Rol sin permisos definidos"
        }
    }
}
