package unnamed;

final class NullValue {
	
	private NullValue(byte dummy) {
		
	}

	//equal to null and to itself only
	public final boolean equals(Object obj) {
		if(obj==null)
			return true;
		if(obj==this)
			return true;
		return false;
	}
	
	public final String toString() {
		return "null";
	}

	NullValue() {
		this((byte)0);
	}

}
