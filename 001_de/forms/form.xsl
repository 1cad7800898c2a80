<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a module's form definition into the form editor's layout: the form is captioned with
     the module name, and each field id is prefixed with the engine ID, as the device's values are
     named. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="engineID"/>
	<xsl:param name="module.name"/>

	<xsl:template match="/module">
		<form caption="{$module.name}">
			<xsl:copy-of select="@save-only-changed-values"/>
			<xsl:apply-templates select="node()"/>
		</form>
	</xsl:template>

	<xsl:template match="@id">
		<xsl:attribute name="id"><xsl:value-of select="concat($engineID, '.', .)"/></xsl:attribute>
	</xsl:template>

	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
</xsl:stylesheet>
