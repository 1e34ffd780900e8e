/*
 * Loads the points rules into a state flow for the screen, starting as soon as the view model is
 * created. Each load marks the state as loading and uses the repository's cached rules when that
 * list is not empty. Otherwise it fetches the rules from the API on the IO dispatcher. Any
 * exception ends loading and stores the exception's message, and refresh runs the same path again.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ViewModel for Points Rules Screen
 */
class PointsRulesViewModel : ViewModel() {
    
    /**
     * The state is private and mutable here, and observers only see the read-only uiState built
     * from it.
     */
    private val _uiState = MutableStateFlow(PointsRulesUiState())
    val uiState: StateFlow<PointsRulesUiState> = _uiState.asStateFlow()
    
    companion object {
        private const val TAG = "PointsRulesViewModel"
    }
    
    init {
        loadPointsRules()
    }
    
    private fun loadPointsRules() {
        viewModelScope.launch {
            // This clears any earlier error, so a retry does not keep showing old failure text
            // while it loads.
            _uiState.update { it.copy(isLoading = true, error = null) }
            
            try {
                // Check cache first
                val cachedRules = PointsRulesRepository.getInstance().getCachedRules()
                if (cachedRules.isNotEmpty()) {
                    _uiState.update { 
                        it.copy(isLoading = false, rules = cachedRules) 
                    }
                    // Returning here skips the API call, and isLoading has already been set back
                    // to false just above.
                    return@launch
                }
                
                // Fetch from API
                val rules = withContext(Dispatchers.IO) {
                    PointsRulesRepository.getInstance().loadPointsRulesFromApi()
                }
                
                _uiState.update { 
                    it.copy(isLoading = false, rules = rules) 
                }
                
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to load points rules")
                // Rules from an earlier successful load stay in the state, because copy changes
                // only isLoading and error.
                _uiState.update { 
                    it.copy(isLoading = false, error = e.message) 
                }
            }
        }
    }
    
    /**
     * Reload points rules, using the cache when it is not empty
     */
    fun refresh() {
        loadPointsRules()
    }
}
