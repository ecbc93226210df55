package com.brivelix.quill

/** Log severity, lowest first: a writer accepting a level also accepts every later one. */
enum class QuillLevel { DEBUG, INFO, WARN, ERROR }
