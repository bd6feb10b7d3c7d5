/*
 * Callback set for a swipeable list: position-based events for opening, closing, moving, clicking,
 * dismissing and multiple choice, plus notices for reaching the first or last item.
 * onChangeSwipeMode is the one method that returns a value, so the implementer chooses a swipe
 * mode for each row.
 */
package com.rentedex.uc.ui;

public interface SwipeListViewListener {
	public void onOpened(int position, boolean toRight);
	public void onClosed(int position, boolean fromRight);
	public void onListChanged();
	public void onMove(int position, float x);
	public void onStartOpen(int position, int action, boolean right);
	public void onStartClose(int position, boolean right);
	public void onClickFrontView(int position);
	public void onClickBackView(int position);
	public void onDismiss(int[] reverseSortedPositions);
    public int onChangeSwipeMode(int position);
    public void onChoiceChanged(int position, boolean selected);
    public void onChoiceStarted();
    public void onChoiceEnded();
    public void onFirstListItem();
    public void onLastListItem();
}
