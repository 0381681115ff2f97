<%@ page contentType="text/html" %>
<html>
<head><title>jspInfra example - log in</title></head>
<body>
<h1>Log in</h1>
<% if (request.getAttribute("message") != null) { %>
<p><%= request.getAttribute("message") %></p>
<% } %>

<form method="post" action="<%= request.getContextPath() %>/ics">
  <input type="hidden" name="inf_action" value="login">
  <input type="hidden" name="inf_template" value="/main.jsp">
  <input type="hidden" name="inf_errorpage" value="/error.jsp">
  User <input name="user"> Password <input type="password" name="password">
  <input type="submit" value="Log in">
</form>

<h2>Log in with UAMS</h2>
<form method="post" action="<%= request.getContextPath() %>/ics">
  <input type="hidden" name="inf_action" value="uamsLogin">
  <input type="hidden" name="inf_template" value="/main.jsp">
  <input type="hidden" name="inf_errorpage" value="/error.jsp">
  User <input name="user"> Password <input type="password" name="password">
  <input type="submit" value="Log in with UAMS">
</form>
</body>
</html>
