/*
 * Abstract AsyncTask base with no members of its own; subclasses implement doInBackground exactly
 * as for AsyncTask.
 */
package com.rentedex.cmp.task;

import android.os.AsyncTask;

public abstract class CMPAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
