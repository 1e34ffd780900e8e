/*
 * Zero-argument callback that forwards a tap on its task to the view model's handleTaskTapped.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

private class TaskTapAction(
    private val viewModel: PointsTaskViewModel,
    private val task: PointsTask
) : Function0<Unit> {
    override fun invoke() {
        viewModel.handleTaskTapped(task)
    }
}
