/*
 * Registers the IMDI 1.9 and IMDI 3.0 format versions and then an XSLT transformer from 1.9 to
 * 3.0, looking the versions up by the names used to create them.
 */
package mpi.metadata.util;

import mpi.bc.OurURL;

public abstract class IMDIVersions {
	
	/**
	 * initiates some of the available FormatVersions and XSLTransformers
	 * for IMDI 
	 */
	public static void createIMDIVersionsAndTransformers() {
		
		//create the FormatVersions first
		
		String systemId =
			XSLTransformer.class.getResource(
				IMDIDocumentFactory.IMDI_SCHEMA_PATH + IMDIDocumentFactory.IMDI_SCHEMA_FILE_NAME).toString();
		// Both versions are given the same schema system id.
		FormatVersion.createFormatVersion("IMDI 1.9", "IMDI", "1.9", systemId);
		FormatVersion.createFormatVersion("IMDI 3.0", "IMDI", "3.0", systemId);

		
		//and now the transformers
		FormatVersion IMDI_1_9 = FormatVersion.getFormatVersion("IMDI 1.9");
		FormatVersion IMDI_3_0 = FormatVersion.getFormatVersion("IMDI 3.0");

        // A failure to add the transformer is printed and swallowed, so the two format versions
        // stay registered either way.
        try {
			XSLTransformer.addTransformer(
				IMDI_1_9,
				IMDI_3_0,
				new OurURL(
					IMDIVersions.class.getResource("/mpi/metadata/transformations/xslt/IMDI_1_9_TO_3_0.xsl")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
