package com.raltavo.moviess.Pay

import toast.ToastHelper
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.raltavo.moviess.Provider.PrefManager
import com.raltavo.moviess.R
import com.raltavo.moviess.Utils.SubscriptionAccessManager
import com.raltavo.moviess.api.Webservices
import com.raltavo.moviess.api.apiClient
import com.raltavo.moviess.api.apiRest
import com.raltavo.moviess.entity.ApiResponse
import com.raltavo.moviess.ui.activities.FinishActivity
import com.raltavo.moviess.ui.activities.QrPaymentActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale
import java.util.UUID

/**
 * Lives only for one payment attempt: every end path either finishes the activity, opens another
 * screen, or leaves a dialog open over it.
 */
class UPIPaymentActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code passed to startActivityForResult; onActivityResult ignores results carrying
         * any other code.
         */
        private const val UPI_REQUEST_CODE = 200
        /**
         * Exact package names kept out of the chooser; isBlockedUpiPackage also applies broader
         * substring checks on top of this set.
         */
        private val BLOCKED_UPI_PACKAGES = setOf(
            "com.google.android.apps.nbu.paisa.user"
        )

        /**
         * Returns true only when an active network exists and reports itself as connected,
         * connecting-or-connected and available; a null active network gives false.
         */
        fun isConnectionAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            return netInfo != null && netInfo.isConnected && netInfo.isConnectedOrConnecting && netInfo.isAvailable
        }

        /**
         * Chosen by resolveFallbackTarget from stored flags; UPI_CARD takes priority over QR, and
         * NONE hides the alternative button and the countdown.
         */
        enum class FallbackTarget {
            UPI_CARD,
            QR,
            NONE
        }
    }

    /**
     * Runs the delayed subscription-state retries on the main thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    lateinit var prf: PrefManager
    internal lateinit var subscriptionAccessManager: SubscriptionAccessManager

    var plan: Int = 0

    var user_id: String = ""
    var price: String = ""
    var status: String = ""

    private var upi_id: String = ""
    private var youtube_link: String = ""
    private var merchantName: String = ""
    private var merchantCode: String = ""
    /**
     * Plan name from the "name" extra, reused in the transaction note and passed to the QR screen
     * on fallback.
     */
    private var planNameForFallback: String = ""
    private var paymentFailedDialog: Dialog? = null
    private var paymentUnconfirmedDialog: Dialog? = null
    private var fallbackTimer: CountDownTimer? = null
    /**
     * Set once a redirect begins, so the timer's onFinish and the button click cannot both launch
     * an alternative screen; each new failed dialog resets it.
     */
    private var fallbackRedirectStarted = false
    /**
     * Fixed text shown in the unconfirmed-payment dialog, whatever response caused it.
     */
    private val unconfirmedPaymentMessage = "अगर आपका Payment Debit हो चुका है, तो आप अपना पेमेंट स्क्रीनशॉट Contact Whatsapp Support पर क्लिक करके Send करें उसके बाद आपका Plan Active हो जाएगा"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upipayment)

        prf = PrefManager(applicationContext)
        subscriptionAccessManager = SubscriptionAccessManager(applicationContext)

        // Missing extras become empty strings, so the blank checks below decide whether payment
        // can start.
        planNameForFallback = intent.getStringExtra("name").orEmpty()
        price = intent.getStringExtra("price").orEmpty()
        plan = intent.getIntExtra("plan", 0)
        upi_id = intent.getStringExtra("upi_id").orEmpty()
        youtube_link = intent.getStringExtra("youtube_link").orEmpty()
        merchantName = intent.getStringExtra("merchant_name").orEmpty()
        merchantCode = intent.getStringExtra("mc").orEmpty()
        user_id = intent.getStringExtra("user_id").orEmpty()
        Log.d("TAG", "onCreate: checkUPIError: $user_id")
        // Example: a plan named "Gold" gives "Pay for Gold subscription"; a blank name gives the
        // generic note.
        val transactionNote = if (planNameForFallback.isBlank()) {
            "Subscription payment"
        } else {
            "Pay for $planNameForFallback subscription"
        }

        // Price, payee UPI id and user id are required; merchant name and merchant code are
        // optional and only add link parameters when present.
        if (price.isNotBlank() && upi_id.isNotBlank() && user_id.isNotBlank()) {
            val payeeName = resolvePayeeName(merchantName, upi_id)
            payUsingUpi(price, upi_id, payeeName, transactionNote)
        } else {
            ToastHelper.makeDefault(applicationContext, "Something went wrong... Try again after sometime!").show()
            finish()
        }
    }

    /**
     * Cancelling the timer stops onFinish from redirecting after the activity is gone, and
     * dismissing the dialogs avoids leaking their windows.
     */
    override fun onDestroy() {
        fallbackTimer?.cancel()
        fallbackTimer = null
        paymentFailedDialog?.dismiss()
        paymentFailedDialog = null
        paymentUnconfirmedDialog?.dismiss()
        paymentUnconfirmedDialog = null
        super.onDestroy()
    }

    /**
     * Builds the deep link with payee address, note, amount, INR currency and one generated
     * reference used as both tr and tid.
     */
    fun payUsingUpi(amount: String, upiId: String, name: String, note: String) {
        val transactionRef = buildUniqueTransactionRef(user_id)
        val uriBuilder = Uri.parse("upi://pay")
            .buildUpon()
            .appendQueryParameter("pa", upiId)
            .appendQueryParameter("tn", note)
            .appendQueryParameter("am", amount)
            .appendQueryParameter("cu", "INR")
            .appendQueryParameter("tr", transactionRef)
            .appendQueryParameter("tid", transactionRef)
        // Payee name may be empty when resolvePayeeName finds nothing usable, in which case pn is
        // left out.
        if (name.isNotBlank()) {
            uriBuilder.appendQueryParameter("pn", name)
        }
        if (merchantCode.isNotBlank()) {
            uriBuilder.appendQueryParameter("mc", merchantCode)
        }

        val upiIntent = Intent(Intent.ACTION_VIEW).setData(uriBuilder.build())
        // Each returned intent is tied to one allowed package, so only those apps can handle the
        // payment.
        val allowedUpiIntents = buildAllowedUpiIntents(upiIntent)

        if (allowedUpiIntents.isEmpty()) {
            ToastHelper.makeError(
                this,
                getString(R.string.upi_no_supported_apps),
                Toast.LENGTH_LONG
            ).show()
            redirectToAlternativePayment()
            return
        }

        // Removing the first intent keeps it from appearing twice: it becomes the chooser's main
        // target, and the rest become extra initial entries.
        val initialIntent = allowedUpiIntents.removeAt(0)
        val chooser = Intent.createChooser(initialIntent, "Pay with")
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, allowedUpiIntents.toTypedArray<Parcelable>())
        startActivityForResult(chooser, UPI_REQUEST_CODE)
    }

    /**
     * Resolves every activity that handles the link, keeps the first entry per package in query
     * order, skips blocked packages and copies the base intent for each one left.
     */
    private fun buildAllowedUpiIntents(baseIntent: Intent): ArrayList<Intent> {
        val resolveInfos = packageManager.queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val intents = ArrayList<Intent>()
        val seen = HashSet<String>()

        for (resolveInfo in resolveInfos) {
            val packageName = resolveInfo.activityInfo?.packageName ?: continue
            // HashSet.add returns false for a package already seen, which drops packages that
            // expose more than one matching activity.
            if (!seen.add(packageName)) continue
            if (isBlockedUpiPackage(packageName)) continue
            intents.add(Intent(baseIntent).setPackage(packageName))
        }

        return intents
    }

    /**
     * Lowercasing first makes the substring and set checks match package names regardless of
     * letter case.
     */
    private fun isBlockedUpiPackage(packageName: String): Boolean {
        val normalized = packageName.lowercase(Locale.US)
        if (normalized.contains("paytm")) return true
        if (normalized.contains("nbu.paisa")) return true
        return normalized in BLOCKED_UPI_PACKAGES
    }

    /**
     * Builds the reference from "ZX", the last six letters or digits of the user id, the current
     * time in base 36 and eight uppercase hex characters from a random UUID.
     */
    private fun buildUniqueTransactionRef(userId: String): String {
        // Example: "u-42" filters to "u42"; a user id with no letters or digits becomes "0".
        val sanitizedUser = userId.filter { it.isLetterOrDigit() }.takeLast(6).ifBlank { "0" }
        val timePart = System.currentTimeMillis().toString(36).uppercase(Locale.US)
        val randomPart = UUID.randomUUID().toString()
            .replace("-", "")
            .take(8)
            .uppercase(Locale.US)
        // Caps the reference at 35 characters; with a six-character user part the result is
        // usually shorter, so take only trims unusually long inputs.
        return "ZX$sanitizedUser$timePart$randomPart".take(35)
    }


    /**
     * Only a reply that contains "status=" or "payment cancelled" is parsed; every other outcome,
     * including a missing reply, opens the unconfirmed dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPI_REQUEST_CODE) {

            val response = data?.getStringExtra("response")
            Log.d(
                "TAG",
                "onResponse: checkUPIError resultCode=$resultCode data=$data"
            )
            Log.d("TAG", "onActivityResult response: $response")

            // Example: "txnId=AB1&Status=FAILURE" contains "status=" after lowercasing, so it goes
            // to upiPaymentDataOperation.
            if (!response.isNullOrBlank()) {
                val normalizedResponse = response.lowercase(Locale.US)
                val hasStatusField = normalizedResponse.contains("status=")
                val isCancelledResponse = normalizedResponse.contains("payment cancelled")

                if (hasStatusField || isCancelledResponse) {
                    // UPI app returned a parseable response.
                    val dataList = ArrayList<String>()
                    dataList.add(response)
                    upiPaymentDataOperation(dataList)
                } else {
                    // Response without a status: the payment state cannot be verified.
                    showPaymentStatusUnconfirmedMessage()
                }
            } else if (Activity.RESULT_OK == resultCode || resultCode == 11) {
                // The RESULT_OK case and the custom result code 11 lead to the same dialog as the
                // final else.
                showPaymentStatusUnconfirmedMessage()
            } else {
                // Keep the same unified unconfirmed popup for all non-verifiable outcomes.
                showPaymentStatusUnconfirmedMessage()
            }
        }
    }

    // response contains params separated by '&', each as <fieldname>=<fieldValue>
    private fun upiPaymentDataOperation(data: ArrayList<String>) {
        // Parses the '&'-separated reply, and without a network connection goes straight to the
        // failed-payment dialog without parsing.
        Log.d("TAG", "upiPaymentDataOperation: checkUPIError: $data")
        if (isConnectionAvailable(this)) {
            // Only the first list entry is read; onActivityResult always puts exactly one string
            // into the list.
            var rawResponse: String = data[0] ?: "discard"
            var paymentCancel = ""
            val normalizedData = rawResponse.lowercase(Locale.US)
            val hasStatusField = normalizedData.contains("status=")
            val isCancelledResponse = normalizedData.contains("payment cancelled")
            status = ""
            // Example: "txnId=AB1&Status=SUCCESS&ApprovalRefNo=99" splits into three fields,
            // giving txnId "AB1", status "success" and approvalRefNo "99".
            val fields: Array<String> = rawResponse.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var approvalRefNo = ""
            var txnId = ""
            for (i in fields.indices) {
                // Empty trailing pieces are dropped, so "ApprovalRefNo=" becomes a single piece
                // and falls into the cancellation branch below.
                val keyValue: Array<String> = fields[i].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (keyValue.size >= 2) { // expected form: <fieldname>=<fieldValue>
                    if (keyValue[0].equals("txnId", ignoreCase = true)) {
                        txnId = keyValue[1]
                    }
                    if (keyValue[0].equals("Status", ignoreCase = true)) {
                        status = keyValue[1].lowercase(Locale.US)
                    }
                    else if (keyValue[0].equals("ApprovalRefNo", ignoreCase = true)) {
                        approvalRefNo = keyValue[1]
                    }
                } else { // entry without a value is treated as a cancellation
                    // Any field lacking a value marks the reply as cancelled, even when a success
                    // status appears in another field.
                    paymentCancel = "Payment cancelled by user."
                }
            }

            // Status is compared after lowercasing, so "SUCCESS" and "Success" both count.
            if (status == "success") {
                // The reference sent to the server falls back to txnId and then to a fixed prefix
                // joined with the user id, so the call never gets an empty reference.
                if (approvalRefNo == "") {
                    if (txnId != "") {
                        approvalRefNo = txnId
                    } else {
                        approvalRefNo = "25584584-$user_id" // fallback reference when the UPI app returns none
                    }
                }
                Log.d(
                    "TAG",
                    "onFailure: checkUPIError 0 user_id: $user_id" + "plan: $plan" + "approvalRefNo: " + approvalRefNo
                )
                // Reports the payment to the server with the user id, plan, reference and method
                // "UPI"; Retrofit delivers the callback on the main thread.
                val call_execution: Call<ApiResponse> =
                    Webservices.getClient().PayGPayment(user_id.toInt(), plan, approvalRefNo, "UPI")
                call_execution.enqueue(object : Callback<ApiResponse> {
                    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                        if (response.isSuccessful) {
                            // A successful HTTP status alone is not enough; the body code must
                            // also be 200 before the subscription is treated as active.
                            val isSuccessResponse = response.body()?.code == 200
                            if (isSuccessResponse) {
                                markSubscriptionActive()
                                // Local flags are set first, then the server state is polled; the
                                // pending plan is committed and the success screen opened only
                                // after polling ends, whether or not access was confirmed.
                                syncSubscriptionStateWithRetry {
                                    subscriptionAccessManager.commitPendingPlanAsActive()
                                    val successMessage = response.body()?.message
                                        ?: getString(R.string.payment_success_message)
                                    startSuccessFlow(successMessage)
                                }
                            } else {
                                // HTTP success with a non-200 body code still opens
                                // FinishActivity, titled with the server's message instead of the
                                // success text.
                                val intent = Intent(applicationContext, FinishActivity::class.java)
                                intent.putExtra("title", response.body()!!.message)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            // An HTTP error status shows a toast and closes the activity without
                            // any dialog.
                            ToastHelper.make(applicationContext, resources.getString(R.string.operation_canceller), Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                    // A network or conversion failure shows the throwable's message and closes the
                    // activity.
                    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                        ToastHelper.make(applicationContext, t.message!!, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                })
            } else if (status.isBlank() && !hasStatusField && !isCancelledResponse) {
                // Reached only for a reply that has neither a status field nor a cancellation
                // phrase.
                showPaymentStatusUnconfirmedMessage()
            } else if ("Payment cancelled by user." == paymentCancel || isCancelledResponse) { // cancelled by user
                // Cancellation and every non-success status show the same failed-payment dialog
                // with the same message.
                showPaymentFailedFallbackDialog(getString(R.string.upi_failed_message))
            } else {
                showPaymentFailedFallbackDialog(getString(R.string.upi_failed_message))
            }
        } else {
            // Without a connection the reply is not examined, so even a success reply leads to the
            // failed-payment dialog.
            showPaymentFailedFallbackDialog(getString(R.string.upi_failed_message))
        }
    }

    /**
     * Uses the trimmed display name unless it is blank or equals the one reserved name, ignoring
     * case; otherwise it derives a name from the part of the UPI id after the last '@'.
     */
    private fun resolvePayeeName(displayName: String, upiId: String): String {
        val sanitizedDisplayName = displayName.trim()
        if (sanitizedDisplayName.isNotEmpty() && !sanitizedDisplayName.equals("zeeflix", ignoreCase = true)) {
            return sanitizedDisplayName
        }

        val upiHandle = upiId.substringAfterLast("@")
            .replace(".bqr", "", ignoreCase = true)
        val cleanedFallback = upiHandle
            .replace(Regex("[^A-Za-z0-9 ]"), " ")
            .trim()

        // Avoid using too short handles as payee name.
        if (cleanedFallback.length < 3) {
            // The length check counts spaces left by the replacement, so "a.b" (three characters)
            // still passes as "a b".
            return ""
        }

        // Splits on whitespace and capitalises each word's first letter after lowercasing it, so
        // "my shop" becomes "My Shop" and "MY" becomes "My".
        return cleanedFallback
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
            .joinToString(" ") { token ->
                token.lowercase(Locale.US).replaceFirstChar { c ->
                    if (c.isLowerCase()) c.titlecase(Locale.US) else c.toString()
                }
            }
    }

    /**
     * Shows a full-screen dialog with an optional ten-second countdown; when the countdown ends,
     * redirectToAlternativePayment runs unless the dialog was closed first.
     */
    private fun showPaymentFailedFallbackDialog(message: String) {
        // Skips the dialog while the activity is finishing or destroyed, because showing a dialog
        // then fails.
        if (isFinishing || isDestroyed) return

        // The target is fixed when the dialog is built, which sets the button label and whether a
        // countdown runs; redirectToAlternativePayment checks the flags again at redirect time.
        val fallbackTarget = resolveFallbackTarget()
        // Resetting the flag, cancelling any old timer and dismissing any old dialog means only
        // one countdown and one failed dialog exist at a time.
        fallbackRedirectStarted = false
        fallbackTimer?.cancel()
        fallbackTimer = null
        paymentFailedDialog?.dismiss()
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_payment_failed_fallback)
        }

        val closeIcon = dialog.findViewById<ImageView>(R.id.image_view_payment_failed_close_top)
        val closeText = dialog.findViewById<TextView>(R.id.text_view_payment_failed_close_text)
        val failedMessage = dialog.findViewById<TextView>(R.id.text_view_payment_failed_message)
        val timerText = dialog.findViewById<TextView>(R.id.text_view_payment_failed_timer)
        val alternativeButton = dialog.findViewById<Button>(R.id.button_payment_failed_alternative)

        failedMessage.text = message
        timerText.text = getString(R.string.upi_failed_timer_text, 10)

        // For NONE the timer text and button are hidden and no countdown starts, so the dialog
        // stays until the user closes it.
        when (fallbackTarget) {
            FallbackTarget.UPI_CARD -> {
                alternativeButton.visibility = View.VISIBLE
                alternativeButton.text = "Open UPI/Card Payment"
                timerText.visibility = View.VISIBLE
            }
            FallbackTarget.QR -> {
                alternativeButton.visibility = View.VISIBLE
                alternativeButton.text = "Open QR Payment"
                timerText.visibility = View.VISIBLE
            }
            FallbackTarget.NONE -> {
                alternativeButton.visibility = View.GONE
                timerText.visibility = View.GONE
            }
        }

        // Closing stops the countdown but leaves the activity open, unlike the unconfirmed dialog,
        // whose close also finishes the activity.
        val closeAction = {
            fallbackTimer?.cancel()
            fallbackTimer = null
            dialog.dismiss()
        }
        closeIcon?.setOnClickListener { closeAction() }
        closeText?.setOnClickListener { closeAction() }
        alternativeButton.setOnClickListener { redirectToAlternativePayment() }

        // A back press or outside touch also ends here; the timer is cancelled unless a redirect
        // is already under way, and the dialog reference is always cleared.
        dialog.setOnDismissListener {
            if (!fallbackRedirectStarted) {
                fallbackTimer?.cancel()
                fallbackTimer = null
            }
            paymentFailedDialog = null
        }
        dialog.show()
        paymentFailedDialog = dialog

        // The countdown ticks every second for ten seconds and redirects in onFinish.
        if (fallbackTarget != FallbackTarget.NONE) {
            fallbackTimer = object : CountDownTimer(10_000L, 1_000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounds up to whole seconds: 9400 ms remaining gives (9400+999)/1000 = 10,
                    // and 8999 ms gives 9.
                    val seconds = ((millisUntilFinished + 999L) / 1000L).toInt()
                    timerText.text = getString(R.string.upi_failed_timer_text, seconds)
                }

                // Sets the label to 0 because the last tick can come before the full ten seconds
                // have run out.
                override fun onFinish() {
                    timerText.text = getString(R.string.upi_failed_timer_text, 0)
                    redirectToAlternativePayment()
                }
            }.start()
        }
    }

    /**
     * Every exit from this dialog through its controls also finishes the activity, so the user
     * returns to the previous screen.
     */
    private fun showPaymentStatusUnconfirmedMessage() {
        if (isFinishing || isDestroyed) return

        // The support number comes from stored preferences; when it is blank the contact button is
        // hidden.
        val supportWhatsapp = prf.getString("APP_QR_SUPPORT_WHATSAPP").orEmpty()
        paymentUnconfirmedDialog?.dismiss()
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_payment_status_unconfirmed)
        }

        val closeIcon = dialog.findViewById<ImageView>(R.id.image_view_unconfirmed_close_top)
        val closeText = dialog.findViewById<TextView>(R.id.text_view_unconfirmed_close_text)
        val messageText = dialog.findViewById<TextView>(R.id.text_view_unconfirmed_message)

        val contactButton =
            dialog.findViewById<Button>(R.id.button_unconfirmed_contact_whatsapp)
        messageText.text = unconfirmedPaymentMessage

        val closeAction = {
            dialog.dismiss()
            finish()
        }
        closeIcon?.setOnClickListener { closeAction() }
        closeText?.setOnClickListener { closeAction() }

        // Opening the support chat dismisses the dialog and finishes this activity right away,
        // without waiting for the chat to open.
        if (supportWhatsapp.isNotBlank()) {
            contactButton.visibility = View.VISIBLE
            contactButton.setOnClickListener {
                openSupportWhatsapp(supportWhatsapp)
                dialog.dismiss()
                finish()
            }
        } else {
            contactButton.visibility = View.GONE
        }

        // Clearing the reference on dismiss lets onDestroy and the next call skip a dialog that is
        // already gone.
        dialog.setOnDismissListener { paymentUnconfirmedDialog = null }
        paymentUnconfirmedDialog = dialog
        dialog.show()
    }

    /**
     * Writes both subscription flags before server polling starts, so they are "TRUE" even if
     * polling never confirms access.
     */
    private fun markSubscriptionActive() {
        prf.setString("NEW_SUBSCRIBE_ENABLED", "TRUE")
        prf.setString("SUBSCRIBED", "TRUE")
    }

    /**
     * The "NEW_SUBSCRIBE_ENABLED" extra travels with the success title to FinishActivity, and this
     * activity closes once it starts.
     */
    internal fun startSuccessFlow(successMessage: String) {
        val intent = Intent(applicationContext, FinishActivity::class.java)
        intent.putExtra("title", successMessage)
        intent.putExtra("NEW_SUBSCRIBE_ENABLED", "TRUE")
        startActivity(intent)
        finish()
    }

    /**
     * Allows up to eight status checks; with 1200 ms between attempts the waits add up to about
     * 8.4 seconds plus request time.
     */
    private fun syncSubscriptionStateWithRetry(onComplete: () -> Unit) {
        syncSubscriptionStateWithRetryInternal(8, onComplete)
    }

    /**
     * Each attempt calls the check endpoint, updates the subscription manager and stops once
     * access and a non-blank ticket are present or the attempts run out; onComplete runs exactly
     * once.
     */
    internal fun syncSubscriptionStateWithRetryInternal(remainingAttempts: Int, onComplete: () -> Unit) {
        val userId = getEffectiveUserId()
        val versionCode = getAppVersionCode()
        // With no usable user id or version code, polling is skipped and onComplete runs at once.
        if (userId == null || versionCode <= 0) {
            onComplete()
            return
        }

        apiClient.getClient()
            .create(apiRest::class.java)
            .check(versionCode, userId)
            .enqueue(object : Callback<ApiResponse> {
                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                    // A failed or empty response leaves the manager unchanged, but access is still
                    // checked against the values it already holds.
                    if (response.isSuccessful && response.body() != null) {
                        subscriptionAccessManager.updateFromApiValues(response.body()!!.values)
                    }
                    // Access needs both the subscribed state and a non-blank ticket; either one
                    // alone causes another attempt.
                    val hasAccess = subscriptionAccessManager.isSubscribedForAccess() &&
                        subscriptionAccessManager.getSubscriptionTicket().isNotBlank()
                    // When remainingAttempts reaches 1, the last attempt calls onComplete whatever
                    // the outcome.
                    if (hasAccess || remainingAttempts <= 1) {
                        onComplete()
                    } else {
                        mainHandler.postDelayed({
                            syncSubscriptionStateWithRetryInternal(remainingAttempts - 1, onComplete)
                        }, 1200L)
                    }
                }

                // Network failures use the same attempt budget and delay as responses without
                // access.
                override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                    if (remainingAttempts <= 1) {
                        onComplete()
                    } else {
                        mainHandler.postDelayed({
                            syncSubscriptionStateWithRetryInternal(remainingAttempts - 1, onComplete)
                        }, 1200L)
                    }
                }
            })
    }

    /**
     * Keeps only digits, so "+1 (555) 010-9999" becomes "15550109999" before being placed into the
     * chat link with a URL-encoded prefilled message.
     */
    private fun openSupportWhatsapp(phoneRaw: String) {
        val phone = phoneRaw.replace(Regex("[^0-9]"), "")
        if (phone.isBlank()) {
            ToastHelper.make(this, "Support WhatsApp number not configured", Toast.LENGTH_SHORT).show()
            return
        }

        val message = "Hi, Payment status not confirmed. Please verify my subscription payment."
        // ACTION_VIEW on this link opens whichever app handles it; the catch turns any launch
        // failure into a toast instead of a crash.
        val waUrl = "https://wa.me/$phone?text=${Uri.encode(message)}"
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(waUrl)))
        } catch (_: Exception) {
            ToastHelper.make(this, "Unable to open WhatsApp", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any error reading package info returns -1, which makes the subscription polling skip itself.
     */
    private fun getAppVersionCode(): Int {
        return try {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Prefers the stored user id when it parses to a positive number; otherwise it parses the
     * intent's user id, giving null for text such as "abc".
     */
    private fun getEffectiveUserId(): Int? {
        val userId = prf.getString("ID_USER").toIntOrNull()
        if (userId != null && userId > 0) {
            return userId
        }
        return user_id.toIntOrNull()
    }

    /**
     * Opens the card/UPI screen or the QR screen based on the current flags, then finishes this
     * activity; with no target it only shows a toast and stays.
     */
    internal fun redirectToAlternativePayment() {
        // Returns early when a redirect has already begun, so a tap during the timer's last tick
        // cannot open two screens.
        if (fallbackRedirectStarted) return

        val fallbackTarget = resolveFallbackTarget()
        if (fallbackTarget == FallbackTarget.NONE) {
            ToastHelper.make(this, "No alternative payment method available", Toast.LENGTH_SHORT).show()
            return
        }

        // The flag is set before the dialog is dismissed, so the dismiss listener does not touch
        // the already-cancelled timer.
        fallbackRedirectStarted = true
        fallbackTimer?.cancel()
        fallbackTimer = null
        paymentFailedDialog?.dismiss()
        paymentFailedDialog = null

        when (fallbackTarget) {
            FallbackTarget.UPI_CARD -> {
                val intent = Intent(this, NewPaymentActivity::class.java)
                intent.putExtra("withUpiIntent", false)
                intent.putExtra("plan", plan)
                intent.putExtra("price", price)
                intent.putExtra("user_id", user_id)
                intent.putExtra("from_upi_fallback", true)
                startActivity(intent)
            }
            FallbackTarget.QR -> {
                val intent = Intent(this, QrPaymentActivity::class.java)
                intent.putExtra("plan", plan)
                intent.putExtra("name", planNameForFallback)
                // The QR screen takes the price as a Double: "199" becomes 199.0 and a value that
                // is not a number becomes 0.0, while the card screen gets the original string.
                intent.putExtra("price", price.toDoubleOrNull() ?: 0.0)
                intent.putExtra("from_upi_fallback", true)
                startActivity(intent)
            }
            FallbackTarget.NONE -> return
        }
        // Runs only after one of the two screens has been started; the NONE branch has already
        // returned.
        finish()
    }

    /**
     * Reads the stored flags on every call and compares them with "TRUE" ignoring case, so "true"
     * counts and a missing or other value means disabled.
     */
    private fun resolveFallbackTarget(): FallbackTarget {
        val upiCardEnabled = "TRUE".equals(prf.getString("APP_GPLAY_ENABLED"), true)
        if (upiCardEnabled) return FallbackTarget.UPI_CARD

        val qrEnabled = "TRUE".equals(prf.getString("APP_QR_PAYMENT_ENABLED"), true)
        if (qrEnabled) return FallbackTarget.QR

        return FallbackTarget.NONE
    }
}
