/*
 * Single-method callback that reports a clicked item by its integer position.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils;

public interface RVClickListener {

    void onItemClick(int position);

}
