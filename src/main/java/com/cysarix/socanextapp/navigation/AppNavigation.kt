package com.cysarix.socanextapp.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.cysarix.socanextapp.data.UserPreferences
import kotlinx.coroutines.delay

/**
 * This order sets the item order in the bottom bar.
 */
val appScreens = listOf(
    AppScreen.Profile,
    AppScreen.Modern,
    AppScreen.Login
)

@Composable
fun AppNavigation() {
    // CompositionLocal digunakan untuk berbagi data ke seluruh pohon UI tanpa perlu mengirim parameter
    // Contoh: LocalContext berisi objek Context aplikasi
    // Fungsi: mempermudah penggunaan Context di komposable internal tanpa perlu passing parameter
    // rememberNavController membuat NavController untuk navigasi
    // Fungsi: mengatur dan mengontrol navigasi antar layar dalam aplikasi
    val navController = rememberNavController()
    
    // Track current route untuk conditional BackHandler
    val currentRoute = currentRoute(navController)
    val context = LocalContext.current
    // Created once per composition, so the same instance keys the LaunchedEffect and the
    // collection is not restarted on recomposition.
    val preferences = remember { UserPreferences(context) }
    // State untuk menyimpan status login, awalnya false (belum login)
    val isLoggedIn = remember { mutableStateOf(false) }
    // State untuk loading, awalnya true
    val isLoading = remember { mutableStateOf(true) }

    // LaunchedEffect digunakan untuk menjalankan blok kode saat komposable masuk ke dalam komposisi
    // Contoh: memuat data, subscribe ke flow, inisialisasi komponen yang membutuhkan context
    LaunchedEffect(preferences) {
        delay(50)
        // preferences.isLoggedIn() adalah Flow, .collect { ... } akan berjalan setiap kali status login berubah
        // Fungsi: mengambil status login dari penyimpanan dan update variabel isLoggedIn
        preferences.isLoggedIn.collect { loggedIn ->
            isLoggedIn.value = loggedIn
            // Loading ends on the first emitted value and never turns back on. Later emissions
            // only change the login state. If the flow never emits, the spinner stays up.
            isLoading.value = false
        }
    }

    // startDestination menentukan layar pertama yang muncul saat aplikasi dibuka
    // Fungsi: menentukan apakah pengguna langsung ke ProfileScreen (sudah login) atau LoginScreen (belum login)
    // Ini mencegah pengguna mengakses halaman yang tidak sesuai dengan status login
    // Reactive berdasarkan login status
    val startDestination = remember(isLoading.value) {
        // Computed once the stored login state is known. A later login or logout does not change
        // it (a new start route would reset the back stack); the screens navigate instead.
        if (isLoggedIn.value) AppScreen.Profile.route else AppScreen.Login.route
    }

    // State untuk dialog konfirmasi exit
    val showExitDialog = remember { mutableStateOf(false) }

    // BackHandler hanya didaftarkan di ProfileScreen, dalam keadaan aktif
    if (currentRoute == AppScreen.Profile.route) {
        // Register BackHandler dengan enabled=true
        BackHandler(enabled = true) {
            // Tampilkan dialog konfirmasi exit
            showExitDialog.value = true
        }
    }

    // Filter layar berdasarkan status login
    val filteredScreens = remember(isLoggedIn.value) {
        // Login is kept only while logged out, Profile only while logged in, and every other
        // screen always. For example, logged in gives [Profile, Modern].
        appScreens.filter { screen ->
            if (screen == AppScreen.Login) {
                !isLoggedIn.value
            } else if (screen == AppScreen.Profile) {
                isLoggedIn.value
            } else {
                true
            }
        }
    }

    // Jangan render aplikasi sampai status login selesai di-load
    if (isLoading.value) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
        // Returning here keeps NavHost from being built until the stored login state is known, so
        // startDestination reflects it and not the initial false.
        return
    }

    // Scaffold digunakan untuk membuat struktur halaman dasar Material Design
    // Fungsi: menyediakan layout dengan topBar, bottomBar, snackbar, dan FAB
    // Scaffold memungkinkan konten aplikasi ditempatkan di area yang tepat tanpa menumpuk
    Scaffold { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = startDestination, // Menentukan layar pertama yang muncul sesuai status login
            modifier = Modifier.padding(innerPadding), // Padding dari Scaffold
            // NavGraphBuilder untuk mendefinisikan rute layar dalam aplikasi
            builder = AppNavigationGraph(navController) // Daftar rute dan tampilan halaman
        )
        
        // Dialog konfirmasi keluar aplikasi
        if (showExitDialog.value) {
            // The exit button sends the task to the background rather than finishing the Activity.
            // If the context is not an Activity, only the dialog closes.
            AlertDialog(
                onDismissRequest = { showExitDialog.value = false },
                title = { Text("Ingin Meninggalkan Aplikasi?") },
                text = { Text("Yakin ingin keluar dari aplikasi?") },
                confirmButton = {
                    Button(
                        onClick = {
                            showExitDialog.value = false
                            (context as? android.app.Activity)?.moveTaskToBack(true)
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error
                        )
                    ) {
                        Text("Keluar")
                    }
                },
                dismissButton = {
                    Button(onClick = { showExitDialog.value = false }) {
                        Text("Batal")
                    }
                }
            )
        }
    }
}

@Composable
private fun currentRoute(navController: NavHostController): String? {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null before the first back stack entry exists, so route comparisons against it are
    // false.
    return navBackStackEntry?.destination?.route
}

@Composable
fun BottomNavigationBar(navController: NavController, screens: List<AppScreen> = appScreens) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    NavigationBar {
        screens.forEach { screen ->
            NavigationBarItem(
                selected = currentRoute == screen.route,
                onClick = {
                    navController.navigate(screen.route) {
                        // Tapping the item of the screen already on top reuses it instead of
                        // pushing a second copy. With no popUpTo, each different tab still adds to
                        // the back stack.
                        launchSingleTop = true
                    }
                },
                icon = { Icon(imageVector = screen.icon, contentDescription = screen.title) },
                label = { Text(screen.title) }
            )
        }
    }
}
