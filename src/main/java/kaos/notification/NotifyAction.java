package kaos.notification;

import kaos.core.csi.ActionInstanceDescription;

/**
 * Holds one notification to one recipient, built from a NotifyRequest.
 */
public class NotifyAction {
	public ActionInstanceDescription _notifyActionID=null;

	public NotifyRequest _nReq= null;   // the nReq that is transformed into an NotifyAction

	public String _recipientID;

	public String _recipientName;

	public String _recipientAddress;

	public String _presence;

	public String _mode;

	public String _severity;

	public String _latency;

	public String _focusOfAttention;
	
	public NotifyAction(ActionInstanceDescription notifyActionID, NotifyRequest nReq){
		this._notifyActionID=notifyActionID;
		this._nReq = nReq;
		// nReq must be non-null. The address is not copied, so _recipientAddress stays null.
		this._recipientID = nReq.get_recipient();
		this._mode = nReq.get_mode();
	}

	/**
	 * Creates an action to the address, with a request that holds the subject and message.
	 */
	public NotifyAction(String address, String subject, String message){
		this._recipientAddress = address;
		this._nReq = new NotifyRequest(null, subject, message);
	}
	
	/**
	 * Delegates to the request; the flag chooses between the short and full text.
	 */
	public String get_subject(boolean abbreviated) {
		return _nReq.get_subject(abbreviated);
	}

	public String get_body(boolean abbreviated) {
		return _nReq.get_body(abbreviated);
	}

	//FIXME: this doesn't deal with mode parameters
	//FIXME: doesn't deal with focus of attention nor recipient names
	//FIXME: no check on severity and latency
	public boolean equals(NotifyAction n2){
		// Case-insensitive over address, subject and body only. This overloads rather than
		// overrides Object.equals, so collections do not use it.
		if((this._recipientAddress == null ? n2._recipientAddress == null
				: this._recipientAddress.equalsIgnoreCase(n2._recipientAddress))
				&& this.get_subject(false).equalsIgnoreCase(n2.get_subject(false))
				&& this.get_body(false).equalsIgnoreCase(n2.get_body(false))){
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Subject and body are left out, so this stays safe to call when _nReq is null.
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("NotifyActionID: " + this._notifyActionID + "\n");
		buffer.append("FocusOfAttention: " + this._focusOfAttention + "\n");
		buffer.append("RecipientAddress: " + this._recipientAddress + "\n");
		buffer.append("RecipientID: " + this._recipientID + "\n");
		buffer.append("RecipientName: " + this._recipientName + "\n");
		buffer.append("Mode: " + this._mode + "\n");
		buffer.append("Latency: " + this._latency + "\n");
		buffer.append("Severity: " + this._severity + "\n");
		return buffer.toString();
	}

}
