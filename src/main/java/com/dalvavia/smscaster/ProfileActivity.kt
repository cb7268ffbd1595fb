package com.dalvavia.smscaster

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivityProfileBinding

class ProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Profile"
        val st = Settings(this)
        b.etName.setText(st.profileName)
        b.etCompany.setText(st.profileCompany)
        b.etContact.setText(st.profileContact)
        b.etEmail.setText(st.profileEmail)
        b.etSignature.setText(st.signature)
        b.btnSave.setOnClickListener {
            st.profileName = b.etName.text.toString().trim()
            st.profileCompany = b.etCompany.text.toString().trim()
            st.profileContact = b.etContact.text.toString().trim()
            st.profileEmail = b.etEmail.text.toString().trim()
            st.signature = b.etSignature.text.toString().trim()
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show(); finish()
        }
    }
}
