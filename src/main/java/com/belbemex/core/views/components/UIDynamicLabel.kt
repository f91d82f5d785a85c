/*
 * A UILabel subclass that adds nothing and takes only a Context.
 */
package com.belbemex.core.views.components

import android.content.Context

class UIDynamicLabel(context: Context) : UILabel(context)
