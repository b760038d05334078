/*
 * Shows a fixed list of permissions as rows, one text line each, colored by protection level. The
 * list is given once at construction and no method changes it, so showing another list means
 * building a new adapter. The context defaults to App.instance and is used only to resolve colors
 * when a row is bound.
 */
package com.renvelia.android.presentation.features.details

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvelia.android.R
import com.renvelia.android.domain.KPermission
import com.renvelia.android.infraestructure.util.AppPackageUtils
import com.renvelia.android.RenveliaApp as App

class PermissionsAdapter(private val permissions: List<KPermission>,
                         val context: Context = App.instance)
    : RecyclerView.Adapter<PermissionsAdapter.ViewHolder>(){

    companion object {
        private val TAG = "PermissionsAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false leaves attaching the row to RecyclerView itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_permission, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = permissions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(permissions[position])
    }

    /**
     * Declared inner so bind can reach the adapter's context.
     */
    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val tvText: TextView

        init {
            tvText = view.findViewById(R.id.tv_permission) as TextView
        }

        fun bind(permission: KPermission){
            // Falls back to the raw permission name when there is no label
            tvText.text = permission.label ?: permission.name
            // protectionLevelToColor must return a color resource id, since its result is passed
            // to getColor.
            tvText.setTextColor(context.resources.getColor(AppPackageUtils.protectionLevelToColor(permission.protectionLevel)))
        }
    }
}
