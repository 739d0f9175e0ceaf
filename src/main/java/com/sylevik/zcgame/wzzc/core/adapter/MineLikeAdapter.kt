/*
 * Shows a list of MineLikeBean entries in a RecyclerView, one item_guess_like row per entry.
 * onCreateViewHolder inflates the row, and LikeViewHolder looks up its four views once.
 * onBindViewHolder then fills those views from the entry at that position and passes row clicks to
 * the listener set through setItemClickListener.
 */
package com.sylevik.zcgame.wzzc.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sylevik.zcgame.wzzc.R
import com.sylevik.zcgame.wzzc.core.beans.MineLikeBean
import com.sylevik.zcgame.wzzc.view.MarqueeTextView

/**
 * 猜你喜欢
 */
class MineLikeAdapter(val context: Context, private val data: MutableList<MineLikeBean>) :
    RecyclerView.Adapter<MineLikeAdapter.LikeViewHolder>() {
    
    /**
     * Null until set; while null, taps on rows do nothing because of the safe call in
     * onBindViewHolder.
     */
    private var itemClickListener: OnItemClickListener? = null
    fun setItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.itemClickListener = onItemClickListener
    }
    
    /**
     * Receives the bound holder and the position it was bound at.
     */
    interface OnItemClickListener {   //为ViewHolder点击设置的接口
        fun onItemClick(view: RecyclerView.ViewHolder, positon: Int)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeViewHolder {
        // attachToRoot is false, so the parent's layout params apply while RecyclerView attaches
        // the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_guess_like, parent, false)
        return LikeViewHolder(view)
    }
    
    /**
     * Reads the caller's list directly, so its size changes as that list changes.
     */
    override fun getItemCount() = data.size
    
    override fun onBindViewHolder(holder: LikeViewHolder, position: Int) {
        
        // Surrounding whitespace is trimmed from the icon address, and the image is clipped to
        // rounded corners with a 30 pixel radius.
        Glide.with(context).load(data[position].gameIcon.trim()).apply(
            RequestOptions.bitmapTransform(
                RoundedCorners(30)
            )
        ).into(holder.gameIconIv)
        
        holder.gameNameTv.text = data[position].gameName
        // Only the text before the first comma is shown: "RPG,Fantasy" shows "RPG". A remark with
        // no comma shows in full, and an empty remark shows empty text.
        holder.gameTipsTv.text = data[position].gameRemark.split(",")[0]
        
        holder.itemLayout.setOnClickListener {
            // The listener is read at tap time, so one set after binding still gets the tap. The
            // position passed is the one captured when this row was bound.
            itemClickListener?.onItemClick(holder, position)
        }
        
    }
    
    inner class LikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The whole row layout is the click target, not the single views below.
         */
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.item_layout)
        val gameIconIv: ImageView = itemView.findViewById(R.id.game_icon)
        val gameNameTv: MarqueeTextView = itemView.findViewById(R.id.game_name)
        val gameTipsTv: TextView = itemView.findViewById(R.id.game_tips)
        
    }
    
}
