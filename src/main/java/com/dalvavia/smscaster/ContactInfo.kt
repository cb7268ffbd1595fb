/*
 * Holds phone, WhatsApp, email and website details; sanitized() checks each field separately and
 * replaces any that fails its format rule with the matching DEFAULT field.
 */
package com.dalvavia.smscaster

data class ContactInfo(val phone: String, val whatsapp: String, val email: String, val website: String) {
    companion object {
        val DEFAULT = ContactInfo(
            phone = "+15550100000",
            whatsapp = "https://wa.me/15550100000",
            email = "support@contact.example",
            website = "https://contact.example",
        )
    }

    // Мусор = дефолт поля.
    fun sanitized(): ContactInfo {
        val d = DEFAULT
        // Keeps only digits and '+', so "+7 (900) 123-45-67" becomes "+79001234567"; fewer than 8
        // kept characters falls back.
        val phoneOut = phone.filter { it.isDigit() || it == '+' }.takeIf { it.length >= 8 } ?: d.phone
        val wa = whatsapp.trim()
        val whatsappOut = when {
            // A ready wa.me link without spaces is kept; otherwise 10 to 15 extracted digits
            // become a new link.
            wa.startsWith("https://wa.me/") && !wa.contains(' ') -> wa
            else -> wa.filter { it.isDigit() }.takeIf { it.length in 10..15 }?.let { "https://wa.me/$it" }
        } ?: d.whatsapp
        val mail = email.trim()
        val emailOut = if (mail.contains("@") && !mail.contains(' ') && !mail.contains('\n')) mail else d.email
        val site = website.trim()
        val websiteOut = if (site.startsWith("https://") && !site.contains(' ')) site else d.website
        return ContactInfo(phoneOut, whatsappOut, emailOut, websiteOut)
    }
}
