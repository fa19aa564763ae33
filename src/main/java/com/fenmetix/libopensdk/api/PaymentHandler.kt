package com.fenmetix.libopensdk.api

import com.fenmetix.libopensdk.model.Payment

/** open/payments, open/payments/{id} */
class PaymentHandler : GsonHandler<Payment>(Payment::class.java)
