/*
 * Shows Products in RecyclerView rows, each with a name, a price prefixed by Rs. and an image
 * loaded by Glide. onCreateViewHolder inflates the home_featureitem layout, and onBindViewHolder
 * hands the product at that position to ViewHolder.bindItems, which looks up the row's views and
 * fills them. Glide is tied to the activity passed in, so image loads follow that activity's
 * lifecycle.
 */
package tr.talrolor.idc.adapters

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import tr.talrolor.idc.R
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.model.Products

class ProductListAdapter(val featureItemList:ArrayList<Products>, val dataContext: AppCompatActivity):RecyclerView.Adapter<ProductListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v=LayoutInflater.from(parent.context).inflate(R.layout.home_featureitem,parent,false)
        return ViewHolder(v);
    }

    override fun onBindViewHolder(holder: ProductListAdapter.ViewHolder, position: Int) {
        holder.bindItems(featureItemList[position])
    }

    override fun getItemCount(): Int {
        return featureItemList.size
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindItems(model:Products){
            // The views are looked up again on every bind rather than kept in fields.
            val brandlogo: ImageView =itemView.findViewById(R.id.brandlogo)
            val productName: TextView = itemView.findViewById(R.id.productName)
            val productPrice: TextView =itemView.findViewById(R.id.productPrice)

            productName.setText(model.productName)
            // A price of 250 shows as Rs. 250.
            productPrice.setText("Rs. "+ model.price)

            Glide.with(dataContext).load(ApiInterface.baseUrl + "images/"+ model.productImage).into(brandlogo)
        }
    }
}
