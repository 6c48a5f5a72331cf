package com.quarinex.scanner.activities

import androidx.lifecycle.ViewModel
import com.quarinex.scanner.utils.Logger

/** How the app was opened: the dynamic link it was started with and the URL that link led to. */
class HomeViewModel : ViewModel() {

    var dynamicLink: String? = null
        private set
    var startUrl: String? = null
        private set
    var startedFromDynamicLink = false
        private set

    fun recordDynamicLink(link: String) {
        dynamicLink = link
        Logger.i(TAG, "Started by dynamic link $link")
    }

    fun startedFromDynamicURL(url: String, isDynamicLink: Boolean) {
        startUrl = url
        startedFromDynamicLink = isDynamicLink
        Logger.i(TAG, "Start URL $url (dynamic link: $isDynamicLink)")
    }

    private companion object {
        const val TAG = "HomeViewModel"
    }
}
