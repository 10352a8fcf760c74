<?xml version="1.0" encoding="UTF-8"?>
<!-- Root THREDDS catalog to HTML: one link per catalogRef, to the dataset page. -->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:th="http://www.unidata.ucar.edu/namespaces/thredds/InvCatalog/v1.0"
	xmlns:xlink="http://www.w3.org/1999/xlink"
	exclude-result-prefixes="th xlink">

	<xsl:output method="html" encoding="UTF-8" />

	<xsl:template match="/th:catalog">
		<html>
			<head>
				<title><xsl:value-of select="@name" /> catalog</title>
			</head>
			<body>
				<h1><xsl:value-of select="@name" /> catalog</h1>
				<ul>
					<xsl:for-each select="th:catalogRef">
						<xsl:sort select="@xlink:title" />
						<li><a href="{@xlink:href}"><xsl:value-of select="@xlink:title" /></a></li>
					</xsl:for-each>
				</ul>
			</body>
		</html>
	</xsl:template>

</xsl:stylesheet>
