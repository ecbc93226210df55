/*
 * Runs a feedback form where the user types content, a contact name and an 11-digit phone number,
 * attaches up to nine images from a gallery picker, and submits. Picking goes through a runtime
 * media-permission check that depends on the SDK level, then opens the picker, whose chosen paths
 * go into the image adapter. Submitting validates the fields, uploads the selected images, sends
 * their returned URLs with the text through the repository, then closes the screen. The two flags
 * isSelectingImage and isSubmitting are shared across these paths: they stop overlapping picker
 * sessions and repeated submissions.
 */
package com.brivelix.user.impl.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.data.upload.UserMineFeedbackImageUploader
import com.brivelix.user.impl.databinding.ActivityUserMineFeedbackSubmitBinding
import com.brivelix.user.impl.repository.UserMineFeedbackRepository
import com.brivelix.user.impl.ui.adapter.UserMineFeedbackSubmitImageAdapter
import com.brivelix.web.media.WebGlideImageEngine
import com.brivelix.web.media.WebImageFileCompressEngine
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import spa.lyh.cn.chooser.PicChooser

class UserMineFeedbackSubmitActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineFeedbackSubmitBinding
    /**
     * Set when a pick starts and cleared on every exit path (permission denied, no free slots,
     * picker result, cancel or thrown error), so a second tap cannot open a second picker.
     */
    private var isSelectingImage = false
    /**
     * True while the upload-and-submit coroutine runs; it blocks both resubmission and image
     * picking and keeps the submit button disabled.
     */
    private var isSubmitting = false
    private val repository = UserMineFeedbackRepository()
    private val imageUploader by lazy { UserMineFeedbackImageUploader(applicationContext) }
    /**
     * The adapter gets selectImages as its callback, so picking starts from inside the image grid.
     */
    private val imageAdapter by lazy { UserMineFeedbackSubmitImageAdapter(::selectImages) }
    /**
     * Registered in a property initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    private val mediaPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        if (hasGrantedMediaPermission(result)) {
            launchImageSelector()
        } else {
            isSelectingImage = false
            showMessage(R.string.user_mine_feedback_storage_permission_denied)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineFeedbackSubmitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The listeners are attached before the final state update; that first update is needed
        // because the text watcher only fires on later edits, so the button starts disabled on an
        // empty form.
        bindKeyboardInsets()
        bindImages()
        bindActions()
        bindTextWatchers()
        updateSubmitButtonState()
    }

    private fun bindKeyboardInsets() {
        // Captured once so that repeated inset dispatches add to the layout's own padding instead
        // of piling up on earlier results.
        val initialPaddingBottom = binding.root.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBarsBottom = insets
                .getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                .bottom
            // Only the part of the keyboard that overlaps beyond the system bars is added as padding.
            val extraKeyboardInset = (imeBottom - systemBarsBottom).coerceAtLeast(0)
            // For example, a keyboard of 900 px over a 48 px navigation bar adds 852 px; with the
            // keyboard hidden, 0 - 48 is clamped to 0.
            view.updatePadding(bottom = initialPaddingBottom + extraKeyboardInset)
            insets
        }
        // Forces one inset pass right away so the padding is correct before the first keyboard
        // change.
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun bindImages() {
        // Vertical scrolling is turned off, so the grid of at most nine images does not scroll by
        // itself.
        binding.userFeedbackSubmitImages.layoutManager = object : GridLayoutManager(this, IMAGE_COLUMN_COUNT) {
            override fun canScrollVertically(): Boolean = false
        }
        binding.userFeedbackSubmitImages.adapter = imageAdapter
    }

    private fun bindActions() {
        binding.userFeedbackSubmitBack.setOnClickListener {
            finish()
        }
        binding.userFeedbackSubmitAction.setOnClickListener {
            submitFeedback()
        }
        binding.userFeedbackSubmitPhone.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done hides the keyboard and consumes the action; any other action returns false
                // and keeps the default handling.
                WindowInsetsControllerCompat(window, binding.root).hide(WindowInsetsCompat.Type.ime())
                true
            } else {
                false
            }
        }
    }

    private fun selectImages() {
        if (isSelectingImage || isSubmitting) {
            return
        }
        isSelectingImage = true
        val permissions = requiredMediaPermissions()
        // An empty list skips the permission request, though requiredMediaPermissions as written
        // always returns at least one entry.
        if (permissions.isNotEmpty() && !hasMediaPermission(permissions)) {
            mediaPermissionLauncher.launch(permissions)
            return
        }
        launchImageSelector()
    }

    private fun launchImageSelector() {
        // For example, with 7 images already chosen the picker allows 2 more; at 9 it returns
        // without opening and only clears the flag.
        val remainingCount = MAX_IMAGE_COUNT - imageAdapter.selectedImages().size
        if (remainingCount <= 0) {
            isSelectingImage = false
            return
        }
        try {
            PicChooser.with(this)
                .setImageEngine(WebGlideImageEngine.create())
                .openGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(remainingCount)
                .setCompressEngine(WebImageFileCompressEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        isSelectingImage = false
                        // Null entries are dropped, while a media item with no available path is
                        // passed on as an empty string.
                        imageAdapter.addImages(
                            result.orEmpty()
                                .filterNotNull()
                                .map { media -> media.getAvailablePath().orEmpty() },
                        )
                    }

                    override fun onCancel() {
                        isSelectingImage = false
                    }
                })
        } catch (e: Throwable) {
            isSelectingImage = false
            showMessage(R.string.user_mine_feedback_select_image_failed)
        }
    }

    private fun bindTextWatchers() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The one watcher is shared by all three fields, so the counter always shows the
            // content length (untrimmed) whichever field changed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.userFeedbackSubmitContentCount.text = getString(
                    R.string.user_mine_feedback_content_count_format,
                    binding.userFeedbackSubmitContent.text?.length ?: 0,
                )
                updateSubmitButtonState()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        binding.userFeedbackSubmitContent.addTextChangedListener(watcher)
        binding.userFeedbackSubmitContact.addTextChangedListener(watcher)
        binding.userFeedbackSubmitPhone.addTextChangedListener(watcher)
    }

    private fun submitFeedback() {
        if (isSubmitting) {
            return
        }
        // Values are trimmed once and captured here, so edits made during the upload do not change
        // what is sent.
        val content = binding.userFeedbackSubmitContent.text?.toString().orEmpty().trim()
        val linkman = binding.userFeedbackSubmitContact.text?.toString().orEmpty().trim()
        val mobile = binding.userFeedbackSubmitPhone.text?.toString().orEmpty().trim()
        // Checks run in a fixed order and stop at the first failure, so a form with every field
        // empty only reports the missing content.
        if (content.isBlank()) {
            showMessage(R.string.user_mine_feedback_content_required)
            return
        }
        if (linkman.isBlank()) {
            showMessage(R.string.user_mine_feedback_contact_required)
            return
        }
        if (!isValidMobile(mobile)) {
            showMessage(R.string.user_mine_feedback_phone_invalid)
            return
        }
        isSubmitting = true
        renderSubmitting(true)
        lifecycleScope.launch {
            try {
                // Images upload before the feedback is sent; if the upload throws, the repository
                // call is skipped and the failure message is shown.
                val imageUrls = imageUploader.upload(imageAdapter.selectedImages())
                repository.submitFeedback(
                    description = content,
                    phone = mobile,
                    contact = linkman,
                    acceptContact = binding.userFeedbackSubmitAccept.isChecked,
                    imageKeys = imageUrls,
                )
                showMessage(R.string.user_mine_feedback_submit_success)
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showMessage(R.string.user_mine_feedback_submit_failed)
            } finally {
                // Runs after success too, after finish() has been called, so the flags and button
                // are reset whatever the outcome.
                isSubmitting = false
                renderSubmitting(false)
            }
        }
    }

    private fun renderSubmitting(submitting: Boolean) {
        binding.userFeedbackSubmitAction.text = getString(
            if (submitting) {
                R.string.user_mine_feedback_submitting
            } else {
                R.string.user_mine_feedback_submit
            },
        )
        updateSubmitButtonState()
    }

    /**
     * Only checks that the three fields are non-blank; the phone format is checked only when the
     * button is tapped.
     */
    private fun updateSubmitButtonState() {
        val hasRequiredInput = binding.userFeedbackSubmitContent.text?.toString().orEmpty().trim().isNotEmpty()
            && binding.userFeedbackSubmitContact.text?.toString().orEmpty().trim().isNotEmpty()
            && binding.userFeedbackSubmitPhone.text?.toString().orEmpty().trim().isNotEmpty()
        binding.userFeedbackSubmitAction.isEnabled = hasRequiredInput && !isSubmitting
        binding.userFeedbackSubmitAction.visibility = View.VISIBLE
    }

    private fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    private fun hasMediaPermission(permissions: Array<String>): Boolean {
        // On API 34 and above, limited access to user-chosen photos counts as enough, even if full
        // READ_MEDIA_IMAGES was not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }
        // The partial-access permission is removed so that on API 34 and above full access rests
        // on READ_MEDIA_IMAGES alone.
        val filtered = permissions.filterNot { it == Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }
        return filtered.isEmpty() || filtered.all { permission ->
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Same rule as hasMediaPermission, but it reads the grant results from the permission dialog
     * instead of asking the system.
     */
    private fun hasGrantedMediaPermission(result: Map<String, Boolean>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            result[Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED] == true
        ) {
            return true
        }
        // The required list is worked out again for the current SDK, so permissions missing from
        // the result map count as not granted.
        val required = requiredMediaPermissions()
        val filtered = required.filterNot { it == Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }
        return filtered.isEmpty() || filtered.all { permission -> result[permission] == true }
    }

    /**
     * API 34 and above asks for full and user-selected media access, API 33 for READ_MEDIA_IMAGES
     * only, and older versions for READ_EXTERNAL_STORAGE.
     */
    private fun requiredMediaPermissions(): Array<String> {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            )

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun isValidMobile(value: String): Boolean {
        // Requires exactly 11 characters, all digits: "13800138000" passes, while a 10-digit
        // number or one with a space or "+" fails; isDigit also accepts non-ASCII Unicode digits.
        return value.length == MOBILE_LENGTH && value.all { it.isDigit() }
    }

    private companion object {
        const val IMAGE_COLUMN_COUNT = 3
        /**
         * Caps the total number of images across all picker sessions, since each session only
         * offers the slots still free.
         */
        const val MAX_IMAGE_COUNT = 9
        const val MOBILE_LENGTH = 11
    }
}
