/*
 * Bundles a banner list and a recommended list into one immutable value.
 */
package com.quaranex.max.entity.item

import com.quaranex.max.entity.response.BannerBean
import com.quaranex.max.entity.response.RecommendedBean

data class HomeScreenItem(
    val banner: List<BannerBean>,
    val recommended: List<RecommendedBean>,
)
