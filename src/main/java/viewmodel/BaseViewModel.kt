/*
 * An open, empty ViewModel subclass that tests instantiate directly as a do-nothing view model.
 */
package viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
