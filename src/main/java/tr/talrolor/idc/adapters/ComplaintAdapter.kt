/*
 * Binds a list of Allservice records to RecyclerView rows, showing each service's name and loading
 * its image with Glide from the backend's images path. onCreateViewHolder inflates a row and keeps
 * its two views in MyViewHolder, onBindViewHolder fills them for one position, and getItemCount
 * bounds the positions by the list's size.
 */
package tr.talrolor.idc.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import tr.talrolor.idc.R
import tr.talrolor.idc.apis.Allservice
import tr.talrolor.idc.apis.ApiInterface

class ComplaintAdapter(private val serviceList: List<Allservice>, private val context: Context):RecyclerView.Adapter<ComplaintAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.row_item, parent, false)
        return MyViewHolder(view)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val allservice =serviceList[position]

        holder.serviceName.text = allservice.serviceName

        // For an imageUrl of a.png, the request goes to baseUrl followed by images/a.png.
        Glide.with(context).load(ApiInterface.baseUrl + "images/"+allservice.imageUrl).into(holder.serviceImage)
    }

    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view){

        var serviceName = view.findViewById<TextView>(R.id.serviceName)
        var serviceImage =view.findViewById<ImageView>(R.id.serviceImage)

    }
    override fun getItemCount(): Int {
        return serviceList.size
    }
}
