/*
 * Lets the user view and edit a customer profile and replace its profile picture. On creation it
 * reads the customer id from the "prefsName" preferences, fetches that customer's details through
 * ApiInterface and fills the form. Tapping the image offers a gallery or camera source; the result
 * comes back through onActivityResult, which shows the bitmap and uploads it as a multipart PNG.
 * The update button validates the form and sends an UpdateUserModel. All three network calls share
 * one progress HUD, shown before enqueue and dismissed in each callback, and successful calls copy
 * the name, email or image file name back into preferences.
 */
package tr.talrolor.idc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.kaopiz.kprogresshud.KProgressHUD

import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_update_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.apis.RequestResponse
import tr.talrolor.idc.helpers.toast
import tr.talrolor.idc.model.AllUserResponse
import tr.talrolor.idc.model.AllUsers
import tr.talrolor.idc.model.HelperModel
import tr.talrolor.idc.model.UpdateUserModel

class UpdateProfile : AppCompatActivity() {


    /**
     * Request codes for startActivityForResult; onActivityResult tells gallery and camera results
     * apart by them, so the two values must stay distinct.
     */
    private val SELECT_FILE = 100
    private val REQUEST_CAMERA = 101
    /**
     * Remembers the chosen source so that onRequestPermissionsResult can open the same one once
     * the storage permission is granted.
     */
    var isCameraSelected = false

    var userDetail: AllUsers? = null
    /**
     * pref and sharedPref open the same "prefsName" file: pref receives the cached writes and
     * sharedPref supplies customerId, so either could serve both roles.
     */
    var pref: SharedPreferences? = null
    private var hud: KProgressHUD? = null
    private var sharedPref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        pref = getSharedPreferences("prefsName", Context.MODE_PRIVATE);
        // A single HUD serves all three requests, spinning and dimming the screen by half while a
        // call is in flight.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setDimAmount(0.5f)
        sharedPref = getSharedPreferences("prefsName", Context.MODE_PRIVATE);
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The title is shown through the toolbar's own TextView, which is why the default action
        // bar title is turned off below.
        toolbar.findViewById<TextView>(R.id.toolbar_title).setText(R.string.action_update_profile)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        profile_image.setOnClickListener {
            // The source chooser appears only when Utility.checkPermission returns true.
            if (Utility.checkPermission(this)) {
                SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Select Image From ")
                    .setConfirmText("Gallery")
                    .setConfirmClickListener {
                        it.dismiss()
                        isCameraSelected = false
                        openGallery()

                    }.setCancelButton("Camera") {
                        it.dismiss()
                        isCameraSelected = true
                        openCamera()
                    }
                    .show()

            }
        }
        updateData.setOnClickListener {
            updateUserData()
        }
        // Runs after the listeners are set, and the form fills in later when the response arrives.
        getUserDetail()
    }


    /**
     * Only the storage request code is handled. An empty grantResults array means the request was
     * cancelled, and then neither source opens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED
                ) {

                    if (isCameraSelected)
                        openCamera()
                    else
                        openGallery()

                }
            }
        }
    }

    fun openCamera() {

        // No EXTRA_OUTPUT is supplied, so the camera app returns only a small thumbnail under the
        // "data" extra, which onCaptureImageResult reads.
        var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_CAMERA);


    }

    fun openGallery() {
        var intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, SELECT_FILE)
    }

    private fun onSelectFromGalleryResult(data: Intent?) {


        // When the picker returns no intent, nothing happens. A decoding failure is only logged,
        // so neither the preview nor the upload happens.
        if (data != null) {
            try {
                val bm = MediaStore.Images.Media.getBitmap(
                    applicationContext.getContentResolver(),
                    data.getData()
                )
                profile_image.setImageBitmap(bm)
                uploadMultipart(this, bm)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Every menu item is reported as handled, but only the up arrow (android.R.id.home) closes the
     * activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    private fun onCaptureImageResult(data: Intent) {
        val extras = data.extras
        val thumbnail = extras!!.get("data") as Bitmap
        val bytes = ByteArrayOutputStream()
        // A JPEG copy at quality 90 is written to the external storage root under the current time
        // in milliseconds plus ".jpg". Write errors are only logged and do not stop the upload,
        // which sends the in-memory thumbnail rather than this file.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes)

        val destination = File(
            Environment.getExternalStorageDirectory(),
            System.currentTimeMillis().toString() + ".jpg"
        )

        var fo: FileOutputStream
        try {
            destination.createNewFile()
            fo = FileOutputStream(destination)
            fo.write(bytes.toByteArray())
            fo.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        profile_image.setImageBitmap(thumbnail)
        uploadMultipart(this, thumbnail)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result except RESULT_CANCELED is routed by request code, and unknown codes fall
        // through with no effect.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data)
            else if (requestCode == REQUEST_CAMERA) {

                onCaptureImageResult(data!!)

            }

        }

    }

    /**
     * Re-encodes the bitmap as PNG, a lossless format for which the quality value 100 has no
     * effect. It is sent under the form field "userImage" with the file name "profileImage", along
     * with the stored customer id, or 0 when none is stored.
     */
    fun uploadMultipart(activity: Activity, bitmap: Bitmap) {
        var bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        val bArray = bos.toByteArray()

        var filePart = MultipartBody.Part.createFormData(
            "userImage",
            "profileImage",
            RequestBody.create(MediaType.parse("image/png"), bArray)
        )
        var ai = ApiInterface.Factory.create();
        var call = ai.uploadProfilePicture(filePart, sharedPref!!.getInt("customerId",0));
        hud?.show()
        call.enqueue(object : Callback<HelperModel> {
            override fun onResponse(call: Call<HelperModel>, response: Response<HelperModel>) {
                hud?.dismiss()

                // Status 1 stores the server's profileImage name under "userImage" in preferences.
                // Any other status shows an error toast, and an empty body asks the user to retry.
                if (response.body() != null) {
                    try {
                        var responseModel = response.body();

                        val status = responseModel!!.status
                        if (status == 1) {
                            var editor = pref!!.edit()
                            editor.putString("userImage",responseModel.profileImage)
                            editor.apply()
                            Toast.makeText(
                                this@UpdateProfile,
                                "Profile picture updated",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@UpdateProfile,
                                "Error in Profile Picture Upload",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                } else {
                    Toast.makeText(activity, "Please try again...", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onFailure(call: Call<HelperModel>, t: Throwable) {
                hud?.dismiss()
                Toast.makeText(activity, "Please try again...", Toast.LENGTH_SHORT).show()
                Log.e("response", t.toString());
            }
        })

    }

    private fun getUserDetail() {
        var ai = ApiInterface.Factory.create();
        var call = ai.getUserDetail(sharedPref!!.getInt("customerId",0));
        hud?.show()
        call.enqueue(object : Callback<AllUserResponse> {
            // A null body is turned into an HttpException and passed to onFailure, so that case is
            // logged the same way as a network failure.
            override fun onResponse(call: Call<AllUserResponse>, response: Response<AllUserResponse>?) {

                hud?.dismiss();
                if (response != null) {
                    var responseModel = response.body() ?: return onFailure(call, HttpException(response));

                    val status = responseModel.status
                    // Status 0 means the server reported an error. Any other status takes the
                    // first entry of userDetail as this customer.
                    if (status == 0) {
                        Toast.makeText(
                            this@UpdateProfile,
                            "Error in data",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        userDetail = responseModel.userDetail!![0];
                        setUserData(userDetail!!);
                    }

                }

            }

            override fun onFailure(call: Call<AllUserResponse>, t: Throwable) {
                hud?.dismiss()
                Log.d("Customer List", "" + t.toString());
            }
        })
    }

    private fun setUserData(it: AllUsers) {
        // The image URL joins baseUrl, "profilePics/" and the stored file name, so "a.png" becomes
        // baseUrl + "profilePics/a.png".
        var url = ApiInterface.baseUrl + "profilePics/" + it.userImage;
        name.setText(it.name!!);
        email.setText(it.email);
        // type_id is used directly as the spinner position, so the spinner entries must line up
        // with the type ids. Position 0 counts as "no type" in checkValidation.
        typeSpinner.setSelection(it.type_id);
        address.setText(it.address);
        city.setText(it.city);
        stateName.setText(it.state);
        mobileNumber.setText(it.mobileNumber);
        gstNumber.setText(it.gstNumber);
        // Concatenating with an empty string turns pincode into text whatever its declared type.
        pincode.setText("" + it.pincode);
        Glide.with(this).load(url).into(profile_image);
    }

    /**
     * Returns true when the form is invalid, the opposite of what the name suggests. An empty name
     * sets a field error and moves focus to it, and spinner position 0 shows a toast. Checking
     * stops at the first failure, so only one problem is reported at a time.
     */
    private fun checkValidation(): Boolean {
        if (TextUtils.isEmpty(name.text.toString())) {
            name.error = getString(R.string.error_invalid_name)
            name.requestFocus()
            return true
        }
        if (typeSpinner.selectedItemPosition == 0) {
            toast("Please select customer type")
            return true
        }
        return false
    }

    private fun updateUserData() {

        if(checkValidation()){
            return
        }
        // Built from the current field values, with customerId taken from preferences and pincode
        // sent as text. The picture is not part of this request because uploadMultipart sends it
        // separately.
        var obj = UpdateUserModel()
        obj.address = address.text.toString();
        obj.city = city.text.toString();
        obj.customerId = sharedPref!!.getInt("customerId",0);
        obj.email = email.text.toString();
        obj.gstNumber = gstNumber.text.toString();
        obj.state = stateName.text.toString();
        obj.type_id = typeSpinner.selectedItemPosition;
        obj.pincode = pincode.text.toString();
        obj.name = name.text.toString();
        var ai = ApiInterface.Factory.create();
        var call = ai.updateUser(obj);
        hud?.show()
        call.enqueue(object : Callback<RequestResponse> {
            override fun onResponse(
                call: Call<RequestResponse>,
                response: Response<RequestResponse>
            ) {
                hud?.dismiss()

                if (response.body() != null) {
                    try {
                        val status = response.body()!!.status
                        // On success, the name and email are cached from the form fields rather
                        // than from the response. Other statuses show the server's message text.
                        if (status == 1) {
                            var editor=pref!!.edit()
                            editor.putString("name", name.text.toString())
                            editor.putString("email", email.text.toString())
                            editor.apply()
                            Toast.makeText(
                                this@UpdateProfile,
                                "Profile updated successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@UpdateProfile,
                                response.body()!!.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                } else {
                    Toast.makeText(
                        this@UpdateProfile,
                        "Please try again...",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
                hud?.dismiss()
                Toast.makeText(
                    this@UpdateProfile,
                    "Please try again...",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("response", t.toString());
            }
        })
    }
}
