package com.ibm.agent;

/**
 * Checked failure of a record, agent or query operation inside a transaction. It is unrelated to
 * TransactionFailedException, which reports a failed begin, commit or rollback.
 */
public class TransactionException extends Exception {

	private static final long serialVersionUID = -2417836016542208321L;

	public TransactionException(String message) {
		super(message);
	}

	public TransactionException(Throwable cause) {
		super(cause);
	}
}
