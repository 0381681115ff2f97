<%@ page contentType="text/html" %>
<html>
<head><title>jspInfra example - logged out</title></head>
<body>
<h1>You have logged out</h1>
<p><a href="<%= request.getContextPath() %>/login.jsp">Log in again</a></p>
</body>
</html>
