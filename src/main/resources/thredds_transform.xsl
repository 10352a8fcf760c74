<?xml version="1.0" encoding="UTF-8"?>
<!-- Dataset THREDDS catalog to HTML: name, services, documentation, keywords, publisher,
	coverage in space and time, and variables of the one dataset. -->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:th="http://www.unidata.ucar.edu/namespaces/thredds/InvCatalog/v1.0"
	xmlns:xlink="http://www.w3.org/1999/xlink"
	exclude-result-prefixes="th xlink">

	<xsl:output method="html" encoding="UTF-8" />

	<xsl:template match="/th:catalog">
		<html>
			<head>
				<title><xsl:value-of select="th:dataset/@name" /></title>
			</head>
			<body>
				<xsl:apply-templates select="th:dataset" />
				<p><a href="../catalog.html">Back to the catalog</a></p>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="th:dataset">
		<xsl:variable name="urlPath" select="@urlPath" />
		<h1><xsl:value-of select="@name" /></h1>
		<p>ID: <xsl:value-of select="@ID" /><br />
		Data type: <xsl:value-of select="th:dataType" /></p>

		<h2>Services</h2>
		<ul>
			<!-- The front desk ids are the service bases; the dataset page sits two levels below the
				context root (THREDDS/dataset/). -->
			<xsl:for-each select="/th:catalog/th:service[@name = current()/th:serviceName]/th:service">
				<li><a href="../../{@base}/{$urlPath}.html"><xsl:value-of select="@name" /></a>
				(<xsl:value-of select="@serviceType" />)</li>
			</xsl:for-each>
		</ul>

		<xsl:for-each select="th:documentation[@xlink:href != '']">
			<h2>Documentation</h2>
			<p><a href="{@xlink:href}">
				<xsl:choose>
					<xsl:when test="@xlink:title"><xsl:value-of select="@xlink:title" /></xsl:when>
					<xsl:otherwise><xsl:value-of select="@xlink:href" /></xsl:otherwise>
				</xsl:choose>
			</a></p>
		</xsl:for-each>

		<h2>Keywords</h2>
		<ul>
			<xsl:for-each select="th:keyword">
				<li><xsl:value-of select="." /> (<xsl:value-of select="@vocabulary" />)</li>
			</xsl:for-each>
		</ul>

		<h2>Publisher</h2>
		<xsl:for-each select="th:publisher">
			<p><xsl:value-of select="th:name" />
			<xsl:if test="th:contact/@email != ''">
				(<a href="mailto:{th:contact/@email}"><xsl:value-of select="th:contact/@email" /></a>)
			</xsl:if></p>
		</xsl:for-each>

		<h2>Geospatial coverage</h2>
		<table border="1">
			<tr><th>Axis</th><th>Start</th><th>Size</th><th>Units</th></tr>
			<xsl:for-each select="th:geospatialCoverage/*">
				<tr>
					<td><xsl:value-of select="local-name()" /></td>
					<td><xsl:value-of select="th:start" /></td>
					<td><xsl:value-of select="th:size" /></td>
					<td><xsl:value-of select="th:units" /></td>
				</tr>
			</xsl:for-each>
		</table>
		<p>z positive: <xsl:value-of select="th:geospatialCoverage/@zpositive" /></p>

		<h2>Time coverage</h2>
		<p>Start: <xsl:value-of select="th:timeCoverage/th:start" /><br />
		End: <xsl:value-of select="th:timeCoverage/th:end" /></p>

		<h2>Variables</h2>
		<p>Vocabulary: <xsl:value-of select="th:variables/@vocabulary" /></p>
		<table border="1">
			<tr><th>Name</th><th>Vocabulary name</th><th>Units</th></tr>
			<xsl:for-each select="th:variables/th:variable">
				<tr>
					<td><xsl:value-of select="@name" /></td>
					<td><xsl:value-of select="@vocabulary_name" /></td>
					<td><xsl:value-of select="@units" /></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>

</xsl:stylesheet>
