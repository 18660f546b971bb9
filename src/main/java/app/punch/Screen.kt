package app.punch

/** A screen MainActivity shows; told when the activity resumes. */
interface Screen {
    fun onResume()
}
