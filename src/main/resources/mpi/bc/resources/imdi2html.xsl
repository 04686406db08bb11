<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows an IMDI METATRANSCRIPT (any version) as HTML: every element with its attributes and
     text, nested as in the file. Elements are matched by local name, so namespaces do not matter. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head><title><xsl:value-of select="*/*[local-name()='Session' or local-name()='Corpus']/*[local-name()='Name']"/></title></head>
			<body>
				<xsl:apply-templates select="*"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*[local-name()='METATRANSCRIPT']" priority="2">
		<h2><xsl:value-of select="*/*[local-name()='Name']"/></h2>
		<p><xsl:value-of select="*/*[local-name()='Title']"/></p>
		<table border="1" cellspacing="0" cellpadding="2">
			<xsl:apply-templates select="@*" mode="row"/>
		</table>
		<xsl:apply-templates select="*"/>
	</xsl:template>

	<!-- an element with sub-elements: a heading and a nested list -->
	<xsl:template match="*[*]">
		<ul>
			<li>
				<b><xsl:value-of select="local-name()"/></b>
				<xsl:apply-templates select="@*" mode="inline"/>
				<xsl:apply-templates select="*"/>
			</li>
		</ul>
	</xsl:template>

	<!-- a leaf element: name and value -->
	<xsl:template match="*">
		<ul>
			<li>
				<i><xsl:value-of select="local-name()"/></i>
				<xsl:apply-templates select="@*" mode="inline"/>
				<xsl:text>: </xsl:text>
				<xsl:value-of select="normalize-space(.)"/>
			</li>
		</ul>
	</xsl:template>

	<xsl:template match="@*" mode="row">
		<tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="."/></td></tr>
	</xsl:template>

	<xsl:template match="@*" mode="inline">
		<xsl:text> [</xsl:text><xsl:value-of select="local-name()"/>=<xsl:value-of select="."/><xsl:text>]</xsl:text>
	</xsl:template>
</xsl:stylesheet>
