package mpi.metadata.search;

/**
* IMDINumberValueField is a value field for numbers, based on
* IMDIPeriodValueField.
*/
class IMDINumberValueField extends IMDIPeriodValueField {

	IMDINumberValueField(String name, String type, Object cbobj) {
		super(name, type, cbobj);
	}

};
