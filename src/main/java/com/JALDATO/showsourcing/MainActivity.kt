package com.JALDATO.showsourcing

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import com.JALDATO.showsourcing.poc.MainTabs
import com.JALDATO.showsourcing.poc.SignInScreen
import com.JALDATO.showsourcing.ui.auth.AuthViewModel
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * The one screen: the sign-in screen, or the tabs once signed in. It joins the activity component
 * and Hilt's view-model factory by hand, as Hilt's generated base class would.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    private val componentManager by lazy { ActivityComponentManager(this) }
    private val auth: AuthViewModel by viewModels()

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface {
                    val signedIn by auth.signedIn.collectAsState()
                    when (signedIn) {
                        true -> MainTabs(onSignOut = auth::signOut)
                        false -> SignInScreen(onSignedIn = {})
                        null -> Unit
                    }
                }
            }
        }
    }
}
