/*
 * Shortcuts linking a Compose constraint's edges to its parent.
 */
package com.quaranex.max.ext

import androidx.constraintlayout.compose.ConstrainScope

fun ConstrainScope.center(){
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

/**
 * Links only top and bottom, centring vertically.
 */
fun ConstrainScope.horizontalCenter(){
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
}

/**
 * Links only start and end.
 */
fun ConstrainScope.verticalCenter(){
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}
