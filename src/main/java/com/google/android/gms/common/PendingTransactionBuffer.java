/*
 * Wraps a list of PendingTransaction objects as a data buffer. Positions index directly into the
 * list that the base class keeps in dataHolder.
 */
package com.google.android.gms.common;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public final class PendingTransactionBuffer extends AbstractDataBuffer<PendingTransaction> {

    public PendingTransactionBuffer(ArrayList<PendingTransaction> transactions) {
        super(transactions);
    }
    
    @Override
    public PendingTransaction get(int position) {
        return dataHolder.get(position);
    }

     @Override
    public Iterator<PendingTransaction> iterator() {
    	return super.iterator();
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the count is 0 instead of a NullPointerException.
        return dataHolder != null ? dataHolder.size() : 0;
    }

}
