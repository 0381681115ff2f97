<%@ page contentType="text/html" %>
<html>
<head><title>jspInfra example - error</title></head>
<body>
<h1>Something went wrong</h1>
<p><a href="<%= request.getContextPath() %>/login.jsp">Back to the login page</a></p>
</body>
</html>
