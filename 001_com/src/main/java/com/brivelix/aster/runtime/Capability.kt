/*
 * Defines a single setup hook that receives the Android Application instance.
 */
package com.brivelix.aster.runtime

import android.app.Application

interface Capability { fun initialize(application: Application) }
