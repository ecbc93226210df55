/*
 * Shows an order-code card whose QR image encodes a small JSON payload of business type, user id
 * and, when the code needs it, store id. A long press saves the card as a PNG in the shared image
 * collection. newInstance stores the arguments, and render and the save path read them back.
 * onViewCreated renders and then binds listeners. The binding exists only between onCreateView and
 * onDestroyView, so each helper returns early when it is null. Below Android Q, saving first
 * checks or requests write-storage permission through a launcher registered when the fragment is
 * constructed.
 */
package com.brivelix.user.impl.ui.dialog

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.content.ContentValues
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.fragment.app.DialogFragment
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.DialogUserMineOrderCodeBinding
import com.brivelix.user.impl.model.ui.UserMineOrderCode
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.IOException
import org.json.JSONObject

internal class UserMineOrderCodeDialogFragment : DialogFragment() {

    private var binding: DialogUserMineOrderCodeBinding? = null
    /**
     * Registered in a property initializer because the Activity Result API requires registration
     * before the fragment is started. A grant goes straight to saving, and a denial shows the
     * failure toast.
     */
    private val storagePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                saveOrderCodeCard()
            } else {
                showSaveFailedToast()
            }
        }

    /**
     * A plain Dialog with its title bar removed, so only the inflated layout is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogUserMineOrderCodeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
        bindActions()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, when the dialog window exists. The transparent background lets the
        // card's own shape show, and the window spans the full width while wrapping its content's
        // height.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        // Cleared so that late callbacks, such as a permission result arriving after the view is
        // gone, find no binding and return early.
        binding = null
        super.onDestroyView()
    }

    private fun render() {
        val binding = binding ?: return
        val code = readCode()
        val userId = requireArguments().getLong(ARG_USER_ID)
        val storeId = requireArguments().getString(ARG_STORE_ID)
        // The same pixel size is passed to the QR writer and to the bitmap, so matrix coordinates
        // map one-to-one onto pixels.
        val qrCodeSize = resources.getDimensionPixelSize(R.dimen.user_mine_order_code_qr_size)
        binding.userOrderCodeTitle.text = getString(titleRes(code))
        binding.userOrderCodeDesc.text = getString(descRes(code))
        binding.userOrderCodeQrcode.setImageBitmap(
            createQrCodeBitmap(
                content = buildQrCodeText(code, userId, storeId),
                size = qrCodeSize
            )
        )
    }

    private fun bindActions() {
        val binding = binding ?: return
        binding.userOrderCodeClose.setOnClickListener { dismissAllowingStateLoss() }
        // Returning true consumes the long press so no further click handling runs.
        binding.userOrderCodeCard.setOnLongClickListener {
            saveOrderCodeCardWithPermission()
            true
        }
    }

    private fun saveOrderCodeCardWithPermission() {
        // On Q and above, inserting into MediaStore needs no storage permission, so the check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveOrderCodeCard()
            return
        }
        val context = context ?: return
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            saveOrderCodeCard()
        } else {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun saveOrderCodeCard() {
        val context = context ?: return
        val binding = binding ?: return
        val codeCardView = binding.userOrderCodeCard
        // drawToBitmap renders the card at its current laid-out size, including the QR image and
        // texts.
        val bitmap = codeCardView.drawToBitmap()

        val saved = saveBitmapToGallery(bitmap)
        if (!saved) {
            showSaveFailedToast()
            return
        }
        // The code is re-read from the arguments so the success toast names the same code the card
        // shows.
        val title = getString(titleRes(readCode()))
        Toast.makeText(
            context,
            getString(R.string.user_mine_order_code_save_success, title),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Returns true only when a row was inserted, the PNG was fully written and, on Q and above,
     * the pending flag was cleared. The millisecond timestamp in the name keeps repeated saves
     * from sharing a display name.
     */
    private fun saveBitmapToGallery(bitmap: Bitmap): Boolean {
        val context = context ?: return false
        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                "yuehome_order_code_${System.currentTimeMillis()}.png"
            )
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, ORDER_CODE_RELATIVE_PATH)
                // The entry stays hidden from other apps while the bytes are written, and is
                // published at the end of the block below.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            ?: return false

        // Any exception in this block, including a false compress result turned into an exception
        // by check, lands in onFailure. There the inserted row is deleted so no empty image entry
        // remains. The returns inside onSuccess and onFailure leave saveBitmapToGallery itself,
        // because these calls are inline.
        runCatching {
            val outputStream = resolver.openOutputStream(imageUri)
                ?: throw IOException("Order code image output stream is null.")
            outputStream.use { stream ->
                check(
                    bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        BITMAP_COMPRESS_QUALITY,
                        stream
                    )
                ) { "Order code bitmap compress failed." }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Cleared so the update changes only IS_PENDING and does not rewrite the name,
                // type and path.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(imageUri, contentValues, null, null)
            }
        }.onSuccess {
            return true
        }.onFailure {
            resolver.delete(imageUri, null, null)
            return false
        }
        return false
    }

    private fun showSaveFailedToast() {
        val context = context ?: return
        Toast.makeText(context, R.string.user_mine_order_code_save_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses medium error correction and a one-module quiet zone, and the writer scales the modules
     * to fill size by size. Each pixel is then set from the matrix, set bits dark and the rest
     * light. For a size of 600, that is 360,000 setPixel calls.
     */
    private fun createQrCodeBitmap(content: String, size: Int): Bitmap {
        val encodeHints = mapOf(
            EncodeHintType.CHARACTER_SET to QR_CODE_CHARSET,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to QR_CODE_MARGIN
        )
        val bitMatrix = QRCodeWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            size,
            size,
            encodeHints
        )
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until size) {
                for (y in 0 until size) {
                    setPixel(
                        x,
                        y,
                        if (bitMatrix[x, y]) QR_CODE_DARK_COLOR else QR_CODE_LIGHT_COLOR
                    )
                }
            }
        }
    }

    /**
     * For userId 42 and storeId "17" on a code that requires a store, this gives type, dataInfo
     * "42" and storeId 17 as a number. A storeId such as "A1" stays a string, and a blank or null
     * one is left out. The user id is always written as a string.
     */
    private fun buildQrCodeText(code: UserMineOrderCode, userId: Long, storeId: String?): String {
        return JSONObject()
            .put(QR_CODE_TYPE_KEY, code.businessType)
            .put(QR_CODE_DATA_INFO_KEY, userId.toString())
            .apply {
                if (code.requiresStore && !storeId.isNullOrBlank()) {
                    put(QR_CODE_STORE_ID_KEY, storeId.toLongOrNull() ?: storeId)
                }
            }
            .toString()
    }

    private fun readCode(): UserMineOrderCode {
        // newInstance stores code.name, which valueOf maps back. A missing or unknown argument
        // makes valueOf throw IllegalArgumentException.
        return UserMineOrderCode.valueOf(requireArguments().getString(ARG_CODE).orEmpty())
    }

    /**
     * The exhaustive when has no else, so a new enum constant must also be added here and in
     * descRes before the code compiles.
     */
    private fun titleRes(code: UserMineOrderCode): Int {
        return when (code) {
            UserMineOrderCode.PICKUP -> R.string.user_mine_code_pickup
            UserMineOrderCode.DURATION -> R.string.user_mine_code_duration
            UserMineOrderCode.WELFARE -> R.string.user_mine_code_welfare
        }
    }

    private fun descRes(code: UserMineOrderCode): Int {
        return when (code) {
            UserMineOrderCode.PICKUP -> R.string.user_mine_order_code_pickup_desc
            UserMineOrderCode.DURATION -> R.string.user_mine_order_code_duration_desc
            UserMineOrderCode.WELFARE -> R.string.user_mine_order_code_welfare_desc
        }
    }

    companion object {
        private const val ARG_CODE = "code"
        private const val ARG_USER_ID = "user_id"
        private const val ARG_STORE_ID = "store_id"
        private const val QR_CODE_CHARSET = "UTF-8"
        /**
         * Quiet-zone width in QR modules around the symbol.
         */
        private const val QR_CODE_MARGIN = 1
        private const val QR_CODE_DARK_COLOR = 0xFF000000.toInt()
        private const val QR_CODE_LIGHT_COLOR = 0xFFFFFFFF.toInt()
        private const val QR_CODE_TYPE_KEY = "type"
        private const val QR_CODE_DATA_INFO_KEY = "dataInfo"
        private const val QR_CODE_STORE_ID_KEY = "storeId"
        /**
         * PNG is lossless, so Android ignores this quality value for that format.
         */
        private const val BITMAP_COMPRESS_QUALITY = 100
        /**
         * Applied only on Q and above, where RELATIVE_PATH is available.
         */
        private const val ORDER_CODE_RELATIVE_PATH = "Pictures/YueHome"

        /**
         * Everything goes into the arguments Bundle, which the fragment keeps across recreation.
         * This is why render and saving read from arguments rather than fields.
         */
        fun newInstance(
            code: UserMineOrderCode,
            userId: Long,
            storeId: String?
        ): UserMineOrderCodeDialogFragment {
            return UserMineOrderCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CODE, code.name)
                    putLong(ARG_USER_ID, userId)
                    putString(ARG_STORE_ID, storeId)
                }
            }
        }
    }
}
